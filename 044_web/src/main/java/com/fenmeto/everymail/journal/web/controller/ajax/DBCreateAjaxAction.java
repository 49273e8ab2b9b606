/*
 * Answers an AJAX request that checks the embedded database and builds it when DBStatus reports it
 * missing, without requiring a licence or a login. The handler reads the shared DBStatus singleton
 * and asks DerbyService to run the create script. If that fails, it moves the failed directory
 * aside and tries once more. It then runs HotfixService updates and records the application
 * version. Only after a successful creation does it store a hash of the administrator password
 * from the request in the application settings. The reply is either a status name or a failure
 * message for the caller to show.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.HotFixResult;
import com.fenmeto.everymail.journal.web.db.sql.SqlScript;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.DerbyService;
import com.fenmeto.everymail.journal.web.model.HotfixService;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.util.DBStatus;
import com.fenmeto.util.StringUtility;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DBCreateAjaxAction extends AuthenticatedAjaxAction
{
	@Override
	protected boolean ignoreLicence()
	{
		return true;
	}
	
	@Override
	protected boolean ignoreAuth()
	{
		return true;
	}

	@Override
	public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
	{
		String result = "";
		boolean dbCreated = false;
		
		// The script is fetched before the switch so the NOT_FOUND branch can refuse to start when
		// it is null.
		SqlScript createScript = DBStatus.getInstance().getDbCreateScript();
		
		DerbyService derbyService = ServiceLocator.locate(DerbyService.class);
		
		switch(DBStatus.getInstance().getStatus())
		{
			case OK:
				// A healthy database still has its status refreshed, so the shared DBStatus stays
				// current before OK is returned.
				derbyService.updateDBStatus();
				result = "OK";
			break;
			case NOT_FOUND:
				if (createScript != null)
				{
					logger.info("Embedded database does not exist or is not valid, creating...");
					// CREATE THE DB
					if(derbyService.createDB(createScript))
					{
						logger.info("Embedded database created");
						dbCreated = true;
						derbyService.updateDBStatus();
						result = DBStatus.getInstance().getStatus().toString();
					}
					else
					{
						// The failed directory is renamed rather than deleted, with 12 random
						// letters after _corrupt_. The second attempt then starts without it,
						// while the old files stay on disk.
						String newDB = DerbyService.DEFAULT_DB + "_corrupt_" + StringUtility.makeRandomTextOnlyString(12);
						File oldDir = new File(DerbyService.DEFAULT_DB);
						File newDir = new File(newDB);
						
						logger.warn("Failed to create database!  A temporary one will be created in [ " + newDir.getAbsolutePath() + "]");
						
						// If the rename fails, it is logged and the retry below still runs.
						if(oldDir.exists() && (!oldDir.renameTo(newDir)))
						{
							logger.error("Failed to move current database to temp location " + newDir.getAbsolutePath());
						}
						
						// CREATE THE DB
						if(derbyService.createDB(createScript))
						{
							logger.info("Embedded database created");
							dbCreated = true;
							derbyService.updateDBStatus();
							result = DBStatus.getInstance().getStatus().toString();
						}
						else
						{
							logger.error("Database could not be created.  See logs.");
							result = "Database could not be created.  See logs.";
							// Returning here skips the hotfixes and the password step, since no
							// database was created.
							return result;
						}
						
					}
					
					logger.info("Applying HotFixes to new database");
					HotfixService updateService = ServiceLocator.locate(HotfixService.class);
					VersionService versionService = ServiceLocator.locate(VersionService.class);
					// This fixed value, not one read from the new database, is what processUpdates
					// receives as the current version.
					float currentVersion = 1.53f;
					// APPLY HOTFIXES
					HotFixResult hotFixResult = updateService.processUpdates(false,currentVersion);
					
					// Hotfix failures are only logged; the database still counts as created and
					// the password step below still runs.
					if(!hotFixResult.isSuccess())
					{
						logger.warn("Some hotfix updates failed.  See logs.");
						if(hotFixResult.getMessage()!=null)
						{
							logger.warn(hotFixResult.getMessage());
						}
					}
					
					// NOW UPDATE VERSION NUMBER
					if(hotFixResult.isHotfixesApplied())
					{
						derbyService.updateDBStatus();
						result = DBStatus.getInstance().getStatus().toString();
					}
					else
					{
						// When no hotfixes were applied, the stored application version is set
						// straight to VersionService's current version; when they were, the status
						// is re-read above and replaces the earlier result.
						versionService.updateApplicationVersion(versionService.getCurrentVersion());
					}
					
				}
				else
				{
					result = "Database creation failed.  Script not found";
				}
			break;
			case CORRUPT:
				result = "CORRUPT";
			break;
			default:
				result = "The requested action could not be completed.  Unknown database state.";
			break;
		}
		
		
		// dbCreated is set only after a createDB call succeeds, so the OK, CORRUPT, unknown and
		// failed paths leave the password alone.
		if(dbCreated)
		{
			try
			{
				String adminPass = request.getParameter("pass");
				
				if(isEmpty(adminPass))
				{
					// A missing or empty pass parameter falls back to this default before hashing.
					adminPass = "admin";
				}
				
				ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
				// The settings receive the MD5 hex digest of the password, not the password text
				// itself.
				settings.setAdminPass(DigestUtils.md5Hex(adminPass));
				ApplicationProperties.getInstance().save(settings);
			}
			catch(Exception e)
			{
				logger.error("Error updating admin settings",e);
				// A failure here replaces the status result with this message, even though the
				// database itself exists.
				result = "The database was created, but the Administrator password could not be set.  The default password will be used.";
			}
		}
		return result;
	}
}
