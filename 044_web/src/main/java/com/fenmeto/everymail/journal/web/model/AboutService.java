/*
 * Fills an AboutBean for display from several sources: application and database versions plus the
 * incept date from located services, the licence record, the Java runtime version, and disk
 * figures for the install root. The services are looked up through ServiceLocator on every call,
 * and the licence is loaded once and then read for both keys and the licence type.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.bean.AboutBean;
import com.fenmeto.everymail.journal.web.domain.Licence;

import java.io.File;

import org.hibernate.Session;

public class AboutService extends ServiceBase
{
	public AboutBean getAboutBean( Session session )
		throws ServiceException
	{
		AboutBean about = new AboutBean();
		VersionService versionService = (VersionService) ServiceLocator.locate( VersionService.class );
		LogService logService = (LogService) ServiceLocator.locate( LogService.class );
		LicenceService licenceService = (LicenceService) ServiceLocator.locate( LicenceService.class );
		
		// The licence keys are read from this object without a null check, so loadLicence must
		// return a licence.
		Licence licence = licenceService.loadLicence( session );
		about.setAppVersion( versionService.getCurrentVersion( session ) );
		about.setDbVersion( versionService.getDatabaseVersion( session ) );
		about.setInceptDate( logService.getInceptDate( session ) );
		about.setJavaVersion( System.getProperty( "java.version" ) );
		// Obtain licence key, product key and licence type.
		about.setLicenceKey( licence.getLicenceKey() );
		about.setProductKey( licence.getProductKey() );
		// The type is TRIAL only when the licence service classes the licence key as an evaluation
		// key; every other key is reported as FULL.
		if( licenceService.isEvalKey( licence.getLicenceKey() ) )
		{
			about.setLicenceType( "TRIAL" );
		}
		else
		{
			about.setLicenceType( "FULL" );
		}
		// Obtain install path, total/usable file space.
		File file = Utils.getRootFile();
		about.setInstallPath( file.getAbsolutePath() );
		// Integer division by 1024^3 truncates to whole gigabytes, so 1,610,612,736 bytes (1.5 GB)
		// shows as 1, and anything under a gigabyte shows as 0.
		about.setTotalSpaceGB( file.getTotalSpace() / (1024l * 1024l * 1024l) );
		about.setUsableSpaceGB( file.getUsableSpace() / (1024l * 1024l * 1024l) );
		
		return about;
	}
}
