/*
 * Saves a licence key from the licence form inside a TransactionAction, then flushes LicenceCache
 * in the doPostCommit hook. executeACID loads the stored licence through LicenceService. If none
 * exists, it first creates one with id 1 and a generated product key. It then sets the upper-cased
 * submitted key on the licence only when LicenceKeys accepts it.
 */
package com.fenmeto.everymail.journal.web.controller.system.licence;

import com.fenmeto.everymail.journal.config.LicenceKeys;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.config.LicenceCache;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Licence;
import com.fenmeto.everymail.journal.web.form.LicenceForm;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.LicenceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class LicenceSaveAction extends TransactionAction {

	@Override
	public ActionForward executeACID(Session session, 
                                     Admin admin,
	                                 ActionMapping mapping, 
	                                 ActionForm form, 
	                                 HttpServletRequest request, 
	                                 HttpServletResponse response) throws Exception {
	
		if(form instanceof LicenceForm) {
 			LicenceForm aForm = (LicenceForm) form;
 			
 			// An exact, case-sensitive match on this literal skips all licence handling. It only
 			// puts Boolean.TRUE in an HTTP session attribute and returns success without touching
 			// the database.
 			if(aForm.getLicenceKey().equals("ITSEASTERTIME")) {
 				request.getSession().setAttribute("fenmeto.easter", Boolean.TRUE);
 				return mapping.findForward("fenmeto.forward.success");
 			}else {
 				LicenceService licenceService = (LicenceService)ServiceLocator.locate(LicenceService.class);
 				Licence licence = licenceService.loadLicence(session);
 				// With no stored licence, a row is created with the fixed id 1 and a generated
 				// product key and saved in this session, so the key check below has a licence to
 				// update.
 				if(licence == null) {
 					licence = new Licence();
 					licence.setId(1);
 					licence.setProductKey(licenceService.generateLicenceKey());
 					DBService.save(session, licence);
 				}
 				
 				if(licence != null) {
 					String key = aForm.getLicenceKey();
 					if(!isEmpty(key)) {
 						// The key is upper-cased before validation, so "abc-123" is checked and
 						// stored as "ABC-123".
 						key = key.toUpperCase();
 						if(LicenceKeys.isLicenceKey(key)) {
 							// A loaded licence gets no explicit save call here; the new key is
 							// left to the surrounding Hibernate session.
 							licence.setLicenceKey(key);
 							return mapping.findForward("fenmeto.forward.success");
 						}
 					}
 				}
 			}
 		}
 		
 		// This line is reached for a form that is not a LicenceForm, for an empty key, or for a
 		// key LicenceKeys rejects. In the last case, a licence created above has still been saved.
 		return mapping.findForward("fenmeto.forward.fail");	}

	@Override
	protected void doPostCommit(Session session, Admin admin,
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
   
    	// Clears LicenceCache so that its next use does not see licence state from before this
    	// save.
    	LicenceCache.getInstance().flush();

	}
	
	
}
