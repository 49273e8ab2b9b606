package com.fenmeto.everymail.journal.web.controller.mailbox;

import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;
import org.hibernate.Session;

/**
 * A base action for paged lists of Mailbox domain objects.
 *
 */
public abstract class MailboxPagedListAction
    extends AuthenticatedAction
{
    public final static int MAX_MAILBOX_RESULTS = 15;

    public MailboxPagedListAction() {
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin,
        final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
        final HttpServletResponse response)
        throws Throwable
    {
        // Displaytag encodes paging parameter names per table id, so this key matches the page
        // links of the table with id "mailbox".
        final String strPageKey =
            new ParamEncoder("mailbox").encodeParameterName("p");
        String strPage = request.getParameter(strPageKey);

        // Defaults to page 1 when neither the request nor the session holds a page number.
        int page = 1;
        boolean emptyParam = false;
        if (isEmpty(strPage)) {
            emptyParam = true;
        }
        // A valid page given in the request is remembered in the session, so returning to the list
        // without one reopens the last page viewed.
        if (isEmpty(strPage)) {
            strPage = (String)request.getSession().getAttribute(this.keyPageSessionKey());
        }
        else if (isValidPage(strPage)) {
            request.getSession().setAttribute(this.keyPageSessionKey(), strPage);
        }
        else {
            strPage = null;
        }
        if (!isEmpty(strPage)) {
            // Only a positive page number reaches here: a request value is checked above before it
            // is used or remembered.
            page = Integer.parseInt(strPage);
        }
        final int count = (int)this.countMailboxes(session);
        final int startFrom = MAX_MAILBOX_RESULTS * (page-1);
        // Steps back one page when the requested page now starts past the end, for example after
        // deletions. With count 30 and page 3, startFrom is 30, so page 3 becomes page 2. It only
        // moves back one page.
        if (startFrom >= count && page > 1) {
            --page;
        }
        // Without a page in the request, redirect to the same URL with the page appended, so the
        // list is only rendered for requests whose URL carries the page.
        if (emptyParam) {
            String queryString = request.getQueryString();
            if (!isEmpty(queryString)) {
                queryString += "&";
            }
            else {
                queryString = "";
            }
            queryString += (strPageKey + "=" + page);
            queryString = request.getRequestURI() + "?" + queryString;
            response.sendRedirect(queryString);

            // Tells the container that the response has been handled.
            return null;
        }

        final Collection<Mailbox> mailboxes = this.listMailboxes(session, MAX_MAILBOX_RESULTS, page);
        request.setAttribute("fenmeto.mailbox.list.max", MAX_MAILBOX_RESULTS);
        request.setAttribute("fenmeto.mailbox.list.size", count);
        request.setAttribute("fenmeto.mailbox.list", mailboxes);
        // The page actually shown, after any step back, is exposed under the same key used for the
        // session.
        request.setAttribute(this.keyPageSessionKey(), page);

        return mapping.findForward("fenmeto.forward.success");
    }

    /**
     * Returns the total number of mailboxes being listed.
     *
     * @param session the Hibernate session to use.
     * @return the total number of mailboxes being listed.
     * @throws Exception
     */
    public abstract long countMailboxes(Session session)
        throws Exception;

    /**
     * Returns a collection containing up to a maximum number of results for a given page.
     *
     * @param session the Hibernate session to use.
     * @param maxResults the maximum number of results to return.
     * @param page the number of the page to return, starting at 1.
     * @return a collection containing up to a maximum number of results for the given page.
     */
    public abstract Collection<Mailbox> listMailboxes(Session session, int maxResults, int page)
        throws Exception;

    public abstract String keyPageSessionKey();

    private static boolean isValidPage(final String value) {
        try {
            return Integer.parseInt(value) > 0;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }
}
