/*
 * Replaces all excluded folders with the paths posted in the bulk form, through the replace logic
 * of AbstractExcludedFolderUpdateAction with the inherited isAll of true. getFolders pairs each
 * path value with the publicFolderExclusion value at the same index. doPostCommit then marks the
 * request as saved.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.bean.ExcludedFolderBean;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ExcludedFolderSaveBulkAction extends AbstractExcludedFolderUpdateAction {
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ExcludedFolderBean[] getFolders(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	    String[] data = request.getParameterValues("path");
	    // publics is read at the same index as data, so each posted path needs a matching
	    // publicFolderExclusion value. Boolean.parseBoolean turns anything but a case-insensitive
	    // true, null included, into false.
	    String[] publics = request.getParameterValues("publicFolderExclusion");
	    ExcludedFolderBean[] results = null;
	    if(!isEmpty(data)) {
	        // A path that cleans to empty, or fails to clean, leaves a null slot in the returned
	        // array instead of a bean.
	        results = new ExcludedFolderBean[data.length];
	        for(int i=0; i < data.length; i++) {
                try {
                    // cleanFolderPath can throw UnsupportedEncodingException, which is caught for
                    // each path on its own, so one bad path does not stop the rest.
                    data[i] = WebUtils.cleanFolderPath(data[i]);
                    if(!isEmpty(data[i])) {
                        results[i] = new ExcludedFolderBean(data[i], Boolean.parseBoolean(publics[i]));
                    }
                } catch(UnsupportedEncodingException e) {
                    // The exception goes to ErrorHandler as a warning, and the loop moves on to
                    // the next path.
                    ErrorHandler.handleWarning(e, "");
                }
	        }
	    }
		// Null when no path values were posted.
		return results;	
	}

	@Override
    protected void doPostCommit(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.doPostCommit(session, admin, mapping, form, request, response);
        // The fenmeto.saved flag is set after the inherited doPostCommit step has run.
        request.setAttribute("fenmeto.saved", "true");
    }
}
