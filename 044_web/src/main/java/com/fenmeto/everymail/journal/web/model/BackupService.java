/*
 * Lists backup files in the backup directory and runs backups and restores through DerbyService. A
 * backup can pause the application services through ServiceService and restart them afterwards.
 * The convenience overloads pause and resume the services by default.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.DatabaseVersionException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.FileBean;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.util.List;

public class BackupService extends ServiceBase
{
	private static final long serialVersionUID = 7756691506157578051L;
	
	public List<FileBean> listBackups()
	{
		String path = WebUtils.getBackupPath();
		File logs = new File( path );
		// Returns null rather than an empty list when the directory is missing, is not a
		// directory, or holds no files. Callers must check for null.
		if( logs.exists() && logs.isDirectory() )
		{
			File[] files = logs.listFiles();
			if( !EmptyUtil.isEmpty( files ) )
			{
				return FileBean.getBeans( files );
			}
		}
		
		return null;
	}
	
	public void backup()
		throws ServiceException
	{
		// When no version is given, -1.0f is passed to the backup as the version.
		backup( -1.0f, true, true );
	}
	
	public void backup( float version )
		throws ServiceException
	{
		backup( version, true, true );
	}
	
	public void backup( float version, boolean pauseServices, boolean resumeServices )
		throws ServiceException
	{
		ServiceService service = ServiceLocator.locate(ServiceService.class);
		
		// stopped stays 0 when pauseServices is false, so services are restarted only if this call
		// stopped at least one. The finally block restarts them even when the backup throws.
		int stopped = 0;
		try
		{
			/*
			 * Pause all services.
			 */
			if( pauseServices )
			{
				stopped = service.stopApplicationServices();
			}
			
			// Perform backup.
			DerbyService derbyService = ServiceLocator.locate(DerbyService.class);
			derbyService.backupAndSave( WebUtils.getBackupPath(), version );
		}
		finally
		{
			/*
			 * Start paused services.
			 */
			if( resumeServices && stopped > 0 )
			{
				service.startApplicationServices();
			}
		}
	}
	
	public void restore( File file, boolean merge )
		throws ServiceException, DatabaseVersionException
	{
		DerbyService derbyService = ServiceLocator.locate(DerbyService.class);
		// Unlike backup, restore does not pause or resume any services.
		derbyService.loadAndRestore( file, merge );
	}
}
