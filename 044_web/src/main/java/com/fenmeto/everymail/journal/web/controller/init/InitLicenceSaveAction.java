/*
 * Records a licence key during initial setup and starts the application services once a valid key
 * is stored. The single licence row is loaded, or created with id 1 and a generated product key if
 * missing. The submitted key is upper-cased and accepted only if LicenceKeys recognises it as a
 * full or evaluation key. Licence and auth checks are switched off through the base class hooks,
 * and the licence cache is flushed in the post-commit hook.
 */
package com.fenmeto.everymail.journal.web.controller.init;

import com.fenmeto.everymail.journal.config.LicenceKeys;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.config.LicenceCache;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Licence;
import com.fenmeto.everymail.journal.web.form.LicenceForm;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.LicenceService;
import com.fenmeto.everymail.journal.web.model.ServiceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class InitLicenceSaveAction extends TransactionAction
{

    public InitLicenceSaveAction()
    {
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.TransactionAction#executeACID(org.hibernate.Session, com.fenmeto.everymail.journal.web.domain.Admin, org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward executeACID(Session session, Admin loggedInUser, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        if (form instanceof LicenceForm)
        {
            LicenceForm aForm = (LicenceForm)form;
            LicenceService licenceService = (LicenceService) ServiceLocator.locate(LicenceService.class);
            Licence licence = licenceService.loadLicence(session);
            if (licence == null)
            {
                // The id is fixed at 1, so loadLicence and this creation path both work with one
                // licence row.
                licence = new Licence();
                licence.setId(1);
                // The product key is generated and saved even if the key check below then fails.
                licence.setProductKey(licenceService.generateLicenceKey());
                DBService.save(session, licence);
            }
            if (licence  != null)
            {
                String key = aForm.getLicenceKey();
                if (!isEmpty(key))
                {
                    // A key typed in lower case is upper-cased before LicenceKeys checks it, and
                    // it is stored in that upper-case form.
                    key = key.toUpperCase();
                    if (LicenceKeys.isLicenceKey(key) || LicenceKeys.isEvalKey(key))
                    {
                        licence.setLicenceKey(key);
                        ServiceService sservice = (ServiceService)ServiceLocator.locate(ServiceService.class);
                        // Services are started within the same session, only after the key has
                        // been set on the licence.
                        sservice.startApplicationServices(session);

                        return mapping.findForward("fenmeto.forward.success");
                    }
                }
            }
        }
        // Reached for a wrong form type, a blank key or a key LicenceKeys rejects.
        return mapping.findForward("fenmeto.forward.fail");
    }

    @Override
    protected void doPostCommit(Session session, Admin loggedInUser, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Flushing the cache drops the licence state held from before this request, so later reads
        // see the new key.
        LicenceCache.getInstance().flush();
    }

    @Override
    protected boolean ignoreLicence()
    {
        // Returning true opts this action out of the licence hook, since this is the action that
        // installs the licence.
        return true;
    }

    @Override
    protected boolean ignoreAuth()
    {
        // Returning true opts out of the login hook, so the key can be entered before any admin
        // signs in.
        return true;
    }
}
