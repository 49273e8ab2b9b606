/*
 * Singleton that reads the stored licence once and caches whether its key is a licence key and
 * whether it is an evaluation key. Both getters load on first use, and flush forces a reload on
 * the next call.
 */
package com.fenmeto.everymail.journal.web.config;

import com.fenmeto.everymail.journal.config.LicenceKeys;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Licence;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.LicenceService;
import com.fenmeto.util.EmptyUtil;

import org.hibernate.Session;

public final class LicenceCache {

    private static final LicenceCache instance = new LicenceCache();

	/**
	 * Both flags stay false until a load succeeds with a non-empty key.
	 */
	private boolean licenced = false;
	private boolean eval = false;
    private boolean loaded = false;
	private String licenceKey = null;

    public static final LicenceCache getInstance(){
		return instance;
	}

	public synchronized boolean isLicenced() {
        if ( ! loaded ){
            loadLicenceKey();
        }
		return licenced;
	}
	
	public synchronized boolean isEval() {
        if ( ! loaded ){
            loadLicenceKey();
        }
		return eval;
	}
    
	private void loadLicenceKey() {
		// Flags are reset first, so a missing licence reads as neither licensed nor evaluation.
		this.licenced = false;
		this.eval = false;
		Session session = null;
		String key = null;
		try {
			DBService service = (DBService) ServiceLocator.locate(DBService.class);
			LicenceService licenceService = (LicenceService) ServiceLocator.locate(LicenceService.class);
			session = service.openSession();
            Licence licence = licenceService.loadLicence( session );
			if (licence != null) {
				key = licence.getLicenceKey();
				if(!EmptyUtil.isEmpty(key)){
					// An empty key leaves licenceKey unchanged; since flush clears it, after a
					// flush only a non-empty stored key can set the flags.
					this.licenceKey = key;
				}
			}
			if ( ! EmptyUtil.isEmpty( this.licenceKey ) ) {
                this.licenced = LicenceKeys.isLicenceKey( this.licenceKey );
				this.eval = LicenceKeys.isEvalKey( this.licenceKey );
			}
            // Set only on success; after a ServiceException loaded stays false, so the next getter
            // call tries again.
            this.loaded = true;
		} catch (ServiceException e) {
			ErrorHandler.handleError(e, "Error loading licence information");
		} finally {
			DBService.closeSession(session);
		}
	}

    public synchronized void flush(){
        this.loaded = false;
		this.licenceKey = null;
    }
}
