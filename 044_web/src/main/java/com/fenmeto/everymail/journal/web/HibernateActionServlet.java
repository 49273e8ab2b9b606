package com.fenmeto.everymail.journal.web;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.init.SystemInitialiser;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.util.DBStatus;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;
import org.hibernate.Session;

/**
 * Struts servlet that opens one Hibernate session per request, exposes it as the
 * "fenmeto.hibernate.session" request attribute, and closes it when the request ends.
 */
public class HibernateActionServlet extends ActionServlet {

    private static final long serialVersionUID = 7409290816394805702L;

    protected void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        Session session = null;

        try {

            /**
             * Open a database session when the system is ready
             */
            if (SystemInitialiser.getInstance().isInitialised()
                    && ( (DBStatus.getInstance().getStatus() == DBStatus.DBSTATUS.OK) || (DBStatus.getInstance().getStatus() == DBStatus.DBSTATUS.CORRUPT) )) {
                // Reached only once initialisation has finished and the database status is OK or
                // CORRUPT; in any other state the session stays null and no attribute is set.
                DBService dbService = ServiceLocator.locate(DBService.class);
                session = dbService.openSession();
                request.setAttribute("fenmeto.hibernate.session", session);
            }

            super.process(request, response);
        }
        catch (Throwable e) {
            // Any throwable from the action chain is logged and stored under "fenmeto.error"
            // before forwarding to the global error page.
            ErrorHandler.handleError(e, e.getMessage());
            request.setAttribute("fenmeto.error", e);

            // A committed response can no longer be forwarded, so the error page is skipped then.
            if (!response.isCommitted()) {
                RequestDispatcher rd = getServletContext().getRequestDispatcher("/global_error.jsp");
                rd.forward(request, response);
            }
        }
        finally {
            // Runs after success and failure alike; null means no session was opened.
            if (session != null)
                DBService.closeSession(session);
        }
    }
}
