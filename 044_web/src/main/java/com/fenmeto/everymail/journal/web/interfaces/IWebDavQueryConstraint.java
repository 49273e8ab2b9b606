package com.fenmeto.everymail.journal.web.interfaces;

/**
 * A field compared with its value in the WHERE clause of a WebDAV search.
 */
public interface IWebDavQueryConstraint extends IWebDavQueryField
{
    /**
     * The comparison between the field and its value.
     */
    public static enum ConstraintType
    {
        EQUAL, NOT_EQUAL, GREATER_THAN, LESS_THAN, GREATER_THAN_EQUAL, LESS_THAN_EQUAL
    };

    /**
     * How a constraint joins the ones before it. The name is written into the query as is.
     */
    public static enum ConjunctionType
    {
        NONE, AND, OR
    };

    public ConstraintType getConstraintType();
}
