/*
 * Identifies a server type by one of the string constants below and names a flavor class for it.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IMailServerType
{
    public static final String EXCHANGE2000   = "EXCHANGE2000";
    public static final String EXCHANGE2003   = "EXCHANGE2003";
    public static final String EXCHANGE2007   = "EXCHANGE2007";
    public static final String SBS2003        = "SBS2003";
    public static final String EXCHANGE2007EWS = "EXCHANGE2007EWS";
    public static final String EXCHANGE2010EWS = "EXCHANGE2010EWS";
    public static final String SBS2008EWS = "SBS2008EWS";

    /**
     * The constants are Strings, so compare a type against them with equals rather than ==.
     */
    public String getType();
    
    /**
     * The flavor class comes back as a String, so it is looked up by name, not checked at compile
     * time.
     */
    public String getFlavorClass();
}
