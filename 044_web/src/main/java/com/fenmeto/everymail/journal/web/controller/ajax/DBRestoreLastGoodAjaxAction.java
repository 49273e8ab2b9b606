/*
 * Restores the embedded database from the newest backup file when DBStatus reports anything other
 * than OK, without needing a licence or login. It lists the backup directory given by WebUtils and
 * picks the .backup file with the latest modification time. It passes that file to BackupService,
 * then refreshes the status through DerbyService and returns the status name.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.BackupService;
import com.fenmeto.everymail.journal.web.model.DerbyService;
import com.fenmeto.everymail.journal.web.util.DBStatus;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DBRestoreLastGoodAjaxAction extends AuthenticatedAjaxAction
{
	@Override
	protected boolean ignoreAuth()
	{
		return true;
	}
	
	@Override
	protected boolean ignoreLicence()
	{
		return true;
	}

	@Override
	public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
	{
		// Open to callers without a login, for a database that is damaged or missing; a sound one is left alone
		if(DBStatus.getInstance().getStatus() == DBStatus.DBSTATUS.OK)
			return NACK;
		
		File backups = new File(WebUtils.getBackupPath());
		
		// Only names ending in .backup are candidates; any other file in the backup directory is
		// ignored.
		File[] files = backups.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".backup");
			}
		});
		if(!isEmpty(files))
		{
			File mostRecent = null;
	        Date lastDate = null;
	        Date currentDate = null;

	        // Keeps the file with the latest lastModified time. Because after() is strict, the
	        // file listed first wins a tie. Example: times 100, 300, 300 select the second file.
	        for(int i = 0; i < files.length; i ++)
	        {
	        	if(lastDate == null)
	            {
	                mostRecent = files[i];
	                lastDate = new Date(files[i].lastModified());
	            }
	            else
	            {
	                currentDate = new Date(files[i].lastModified());

	                if(currentDate.after(lastDate))
	                {
	                    mostRecent = files[i];
	                    lastDate = currentDate;
	                }
	            }
	        }
	        
	        ServiceLocator.locate(BackupService.class).restore(mostRecent,false);
	        DerbyService derbyService = ServiceLocator.locate(DerbyService.class);
	        // The status is refreshed after the restore so the returned name describes the
	        // restored database, not the damaged one.
	        derbyService.updateDBStatus();
	        
	        return DBStatus.getInstance().getStatus().toString();
		}
		return "No backups found";
	}
}
