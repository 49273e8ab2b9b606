/*
 * Installs hotfix packages found as zip files in the update folder. Each zip is unpacked into a
 * temp folder and screened by the version in its .version file. Every accepted pack then runs its
 * SQL start scripts, loads its jars and instantiates and applies the IHotFix classes found in
 * them. Per-pack results collect in HotfixPack objects, which updateHotfixRecords saves as HotFix
 * rows through Hibernate. After that the update folder's files move to the processed folder, the
 * application version is raised to the highest fully applied pack version, and the temp folders
 * are deleted. rerunUpdates first moves processed files back so they take the same path again.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.Version;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.HotfixAlreadyAppliedException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.IHotFix;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.bean.HotFixResult;
import com.fenmeto.everymail.journal.web.bean.HotfixPack;
import com.fenmeto.everymail.journal.web.db.sql.SqlFileFilter;
import com.fenmeto.everymail.journal.web.db.sql.SqlScript;
import com.fenmeto.everymail.journal.web.db.sql.SqlStatement;
import com.fenmeto.everymail.journal.web.domain.HotFix;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.io.StreamPipe;
import com.fenmeto.reflect.ClassFile;
import com.fenmeto.reflect.DynamicClassLoader;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.FileUtility;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class HotfixService extends ServiceBase
{
    static Logger	logger	=Logger.getLogger(HotfixService.class);
    /**
     * Matches on the name suffix only, with case ignored, so a directory whose name ends in ".jar"
     * also passes.
     */
    private class JarFilter implements FileFilter
	{
		public boolean accept(File pathname)
		{
			return pathname.getName().toLowerCase().endsWith(".jar");
		}
	}
    
    /**
     * Moves every file from the processed folder back into the update folder and processes them
     * with the given overwrite flag and no global version override. Each pack therefore still
     * needs a version above version, or its own versionOverride, to be applied.
     */
    public HotFixResult rerunUpdates(boolean backup,boolean overwrite,float version) throws ServiceException
    {
        markUnProcessed();
        
        return processUpdates(backup,overwrite,false,version);
    }
    
    /**
     * Runs every file accepted by SqlFileFilter directly inside each pack's unpacked folder at
     * RunAt.start. A failing script marks its pack unsuccessful and stores that error, keeping the
     * last one, while the pack's remaining scripts still run. The return is false when any pack
     * had a failure; a pack with no scripts counts as a success.
     */
    private boolean processStartScripts(Collection<HotfixPack> hotfixes) throws ServiceException
    {
        SqlFileFilter sqlFilter=new SqlFileFilter();
        File[] sqls=null;
        File file=null;
        SqlScript script=null;
        boolean success=true;
        boolean overallSuccess=true;
        DerbyService derbyService=ServiceLocator.locate(DerbyService.class);
        
        for(HotfixPack pack:hotfixes) {
            success=true;
            file=pack.getFile();
            
            sqls=file.listFiles(sqlFilter);
            if(!EmptyUtil.isEmpty(sqls)) {
                for(int i=0;i<sqls.length;i++) {
                    try {
                        script=SqlScript.loadScript(sqls[i]);
                        derbyService.updateDB(script,false,false,SqlStatement.RunAt.start,false);
                    }
                    catch(Throwable e) {
                        success=false;
                        pack.setScriptError(e.getMessage());
                        ErrorHandler.handleError(e,"Error processing start script");
                    }
                }
            }
            
            // Folding with &= keeps the overall result false once any pack fails.
            overallSuccess&=success;
            pack.setScriptSuccess(success);
        }
        
        return overallSuccess;
    }
    
    /**
     * Same as the four-argument form with overwrite and globalVersionOverride both false.
     */
    public HotFixResult processUpdates(boolean backup,float version) throws ServiceException
    {
        return processUpdates(backup,false,false,version);
    }
    
    /**
     * Same as the four-argument form with overwrite false.
     */
    public HotFixResult processUpdates(boolean backup,boolean globalVersionOverride,float version) throws ServiceException
    {
        return processUpdates(backup,false,globalVersionOverride,version);
    }
    
    /**
     * Returns a HotFixResult whose success is false when any zip could not be unpacked, any jar
     * failed to load, or any hotfix class threw something other than
     * HotfixAlreadyAppliedException. oneApplied is true once any apply returns normally. The
     * message is the last HotFixException text, or "Invalid Hotfix File" for a bad zip. Temp
     * folders are deleted and Hibernate is flushed in finally, even when an exception escapes.
     */
    public HotFixResult processUpdates(boolean backup,boolean overwrite,boolean globalVersionOverride,float version) throws ServiceException
	{
        // Every temp folder created is recorded here before unpacking, so the finally block can
        // delete it even if processing stops partway.
        List<File> paths=new LinkedList<File>();
		try
		{
			boolean success=true;
			boolean oneApplied=false;
            String message=null;
            File path=new File(Utils.getUpdatePath());
			File[] updates=path.listFiles();
			// Files are sorted by path, so zips are unpacked, and later applied, in file-name
			// order.
			Arrays.sort(updates);

			List<HotfixPack> hotfixes=new LinkedList<HotfixPack>();
			// Starts at the current version and only ever rises; it is the version reported and
			// written back at the end.
			float updatedVersion=version;
			
			if(updates.length>0)
			{ //There are potential updates
				Enumeration<? extends ZipEntry> entries=null;
				ZipEntry entry=null;
				InputStream in=null;
				FileOutputStream out=null;
				ZipFile zip=null;
				// A zip without a .version file keeps Version.VERSION as its version and is always
				// accepted.
				float hotFixVersion=Version.VERSION;
                boolean versionOK=true;
                boolean versionOverride=false;
				for(int i=0;i<updates.length;i++)
				{
                    // Reset for every zip so one zip's version result cannot carry over to the
                    // next.
                    versionOK=true;
                    hotFixVersion=Version.VERSION;
					try
					{
						zip=new ZipFile(updates[i]);
						try
						{
							// Each zip unpacks into a temp folder named after the zip file, for
							// example update/fix-1.zip goes to <temp>/fix-1.zip. That folder name
							// later becomes the HotFix record id.
							File hotfixPath=new File(Utils.getTempPath(),updates[i].getName()).getAbsoluteFile();
                            paths.add(hotfixPath);

							hotfixPath.mkdirs();

							entries=zip.entries();
							while(entries.hasMoreElements())
							{
								entry=entries.nextElement();

								in=zip.getInputStream(entry);
								try
								{
									File zipEntryFile=new File(hotfixPath,entry.getName());
									// Canonical paths stop an entry such as "../x" from being
									// written outside hotfixPath. The IOException reaches the
									// outer catch, so the whole zip fails and is not added as a
									// pack.
									if(!isInsideFolder(hotfixPath,zipEntryFile))
									{
										throw new IOException(new StringBuilder("Hotfix entry [").append(entry.getName()).append("] lies outside the hotfix folder").toString());
									}
									out=new FileOutputStream(zipEntryFile);
									try
									{
										StreamPipe.pipe(in,out,1024);
									}
									finally
									{
										IOUtils.closeQuietly(out);
									}
								}
								finally
								{
									IOUtils.closeQuietly(in);
								}
							}
							
							// "version" is required and parsed as a float; "versionOverride" is
							// optional and parsed as a boolean. With current version 3.1, a pack
							// at 3.2 is accepted, while 3.1 or lower is skipped unless
							// versionOverride is true or globalVersionOverride is set.
							File versionInfo=new File(hotfixPath,".version");
							if(versionInfo.exists())
							{
								FileInputStream fin=new FileInputStream(versionInfo);
								try
								{
									Properties versionProperties=new Properties();
									versionProperties.load(fin);
									String strVersion=versionProperties.getProperty("version");
                                    String strVersionOverride=versionProperties.getProperty("versionOverride");
									
                                    if(strVersion==null) {
										throw new IOException("Failed to locate version property in .version file");
                                    }

									hotFixVersion=Float.parseFloat(strVersion.trim());
									
                                    versionOverride=strVersionOverride==null?false:Boolean.parseBoolean(strVersionOverride);
                                    
                                    versionOK=hotFixVersion>version||versionOverride||globalVersionOverride;
								}
								catch(Exception e)
								{
                                    // A missing or unparsable version only logs here: versionOK
                                    // stays true and hotFixVersion stays Version.VERSION, so the
                                    // pack is still accepted.
                                    ErrorHandler.handleError(e,new StringBuilder("Failed to locate version info in hotfix [").append(hotfixPath.getName()).append("]").toString());
								}
								finally
								{
									IOUtils.closeQuietly(fin);
								}
							}
                            
                            if(versionOK) {
                                HotfixPack pack=new HotfixPack();
                                pack.setFile(hotfixPath);
                                pack.setVersion(hotFixVersion);
                                hotfixes.add(pack);
                            }
                            else {
                                logger.info(new StringBuilder("Skipping hotfix [").append(hotfixPath.getName()).append("].  Hotfix version [").append(hotFixVersion).append("] is older than (or equivalent to) current version [").append(version).append("]").toString());
                            }
						}
						finally
						{
							// Errors from closing the zip are swallowed, so they never mark an
							// otherwise good zip as failed.
							try
							{
								zip.close();
							}
							catch(Throwable e)
							{
							}
						}
					}
					catch(Exception e)
					{
						// Other exception types leave message unchanged, so an earlier message can
						// survive a later failure.
						success=false;
						
						if(e instanceof HotFixException)
						{
							message=e.getMessage();
						}
						else if(e instanceof ZipException)
						{
                            message="Invalid Hotfix File";
						}
						
						logger.warn(new StringBuilder("Unable to process update file [").append(updates[i].getAbsolutePath()).append("].  Error: ").append(e.getMessage()).toString());
					}
				}
				
                // Backup, scripts, class loading and record writing only happen when at least one
                // pack was accepted. Moving the files and the version update below run whenever
                // the update folder held files.
                if(!EmptyUtil.isEmpty(hotfixes)) {
                    
                    if(backup) {
                        try
                        {
                            // A failed backup is only logged and the update carries on.
                            BackupService service=ServiceLocator.locate(BackupService.class);
                            service.backup(version);
                        }
                        catch(Exception e)
                        {
                            logger.error("Failed to create database backup during update",e);
                        }
                    }
                    
                    //Run SQL preprocess scripts
                    try
                    {
                        // The return value is only logged; each pack's own script flag decides
                        // below whether its code is loaded.
                        if(!processStartScripts(hotfixes)) {
                            logger.error("One or more start up SQL scripts failed to complete");
                        }
                    }
                    catch(ServiceException e)
                    {
                        logger.error("Failure while pre-processing hotfix SQL scripts",e);
                    }
    
                    JarFilter filter=new JarFilter();
                    for(HotfixPack pack:hotfixes) {
                        
                        if(pack.isScriptSuccess()) {
                            File file=pack.getFile();
                            
                            logger.info(new StringBuilder("Loading hotfix classes from file [").append(file.getName()).append("]").toString());
                            
                            File[] jars=file.listFiles(filter);
                            // Each pack gets its own DynamicClassLoader with this class's loader
                            // as parent, so classes of different packs load separately.
                            DynamicClassLoader loader=new DynamicClassLoader(getClass().getClassLoader());
        						
        					if(jars!=null&&jars.length>0)
        					{ //There are jar files to process
        						for(int i=0;i<jars.length;i++)
        						{
        							try
        							{
        								loader.loadJar(jars[i],overwrite);
                                        
        							    // The loader's class list is read after each jar, so
        							    // classes from earlier jars of the same pack may be added
        							    // again; getClasses returns a Set, so they appear once
        							    // when read back.
        							    List<ClassFile> classFiles=loader.getClassFiles();
                                        if(!EmptyUtil.isEmpty(classFiles)) {
        							        for(ClassFile classFile:classFiles)
        							        {
        							            pack.addClass(classFile.getClassName());
        							        }
                                        }
        							}
        							catch(Exception e)
        							{
        								logger.warn(new StringBuilder("Unable to process HotFix.  Load library failed for [").append(jars[i].getName()).append("]").toString(),e);
        								// A jar failure marks the pack's code as failed, yet
        								// classes from its other jars are still applied below.
        								// hotFixApplied then starts false, so the pack never
        								// raises the version.
        								success=false;
        								pack.setCodeSuccess(false);
        								pack.setCodeError(e.getMessage());
        							}
        						}
        					}
                            
                            Set<String> classes=pack.getClasses();
                            
                            
        					//Process class files regardless of outcome of above jar processing
        					if(!EmptyUtil.isEmpty(classes))
        					{
                                hotFixVersion=pack.getVersion();
                                
        						boolean hotFixApplied=pack.isCodeSuccess();
        						IHotFix fix=null;
                                int count=0;
                                
                                for(String className:classes)
        						{
                                    count++;
                                    fix=null;
                                    
        							try
        							{
        								// Each class needs a public no-argument constructor and
        								// must implement IHotFix. Local path, init, registration
        								// on the pack and the applied date all precede apply, so a
        								// pack whose apply fails still carries a date.
        								fix=(IHotFix)Class.forName(className,true,loader).newInstance();
                                        fix.setLocalPath(file);
        								fix.init();
                                        pack.addHotFix(fix);
        								
        								logger.info(new StringBuilder("Applying hotfix [").append(fix.getHotFixName()).append("] (").append(count).append(" / ").append(classes.size()).append(")").toString());
        								pack.setDateApplied(new Date());
        								fix.apply(overwrite);
        								
        								oneApplied=true;
        							}
        							catch(Exception e)
        							{
                                        ErrorHandler.handleWarning(e,new StringBuilder("Unable to process HotFix [").append(className).append("]").toString());
        								
        								// HotfixAlreadyAppliedException counts neither as failure
        								// nor as an application, and the loop moves on. Any other
        								// error marks the pack failed and breaks, so its remaining
        								// classes are not applied.
        								if(e instanceof HotFixException)
        								{
        									message=e.getMessage();
        								}
        								
        								if(!(e instanceof HotfixAlreadyAppliedException))
        								{
        									hotFixApplied=false;
        									success=false;
                                            
                                            pack.setCodeSuccess(hotFixApplied);
                                            pack.setCodeError(e.getMessage());
                                            
                                            break;
        								}
        							}
                                    finally
        							{
                                        // close runs for every instantiated fix, including after a
                                        // failure or the break above.
                                        if(fix!=null) {
                                            fix.close();
        								}
        							}
        						}
        						
        						// The version rises only when every class succeeded or was already
        						// applied and no jar failed. For example, with current version 3.1
        						// and packs at 3.2 and 3.4 both succeeding, updatedVersion ends at
        						// 3.4.
        						if(hotFixApplied)
        						{
                                    if(updatedVersion<hotFixVersion)
                                    {
                                        updatedVersion=hotFixVersion;
                                    }
        						    
        						    pack.setCodeSuccess(true);
        						}
        					}
                        }
                        else {
                            // The pack's code is skipped, but its record is still written with the
                            // script error.
                            logger.warn(new StringBuilder("Hotfix [").append(pack.getFile().getName()).append("] will be skipped because a previous SQL script error was reported against this hotfix").toString());
                        }
                    }
                    
                    // Records are written for every accepted pack, including those skipped for
                    // script errors.
                    updateHotfixRecords(hotfixes);
				}
				
				// Every file in the update folder is moved, including zips that failed or were
				// skipped by version, so they are not tried again unless rerunUpdates brings them
				// back.
				markProcessed();
				
				// VersionService is called once, with the highest version reached.
				if(updatedVersion>version)
				{
					logger.info(new StringBuilder("Updating application version to [").append(updatedVersion).append("]").toString());
					
					VersionService versionService=ServiceLocator.locate(VersionService.class);
					versionService.updateApplicationVersion(updatedVersion);	
				}
			}
			
			return HotFixResult.Result(success,oneApplied,updatedVersion,message);
		}
		finally
		{
            cleanUpHotfixFiles(paths);
            HibernateUtils.flushAll();
		}
	}
    
	/**
	 * Looks for the hotfix's zip by record name in the pending folder, then the processed folder,
	 * then the upload folder, and returns null when none has it. Record names match zip file names
	 * because record ids come from the temp folder names.
	 */
	public File getHotFixFile(HotFix hotfix)
	{
		File file=null;

		//Check in pending folder
		file=getHotfixPath(hotfix,Utils.getUpdatePath());
		if(!file.exists())
		{
			//Check in processed folder
			file=getHotfixPath(hotfix,Utils.getProcessedUpdatePath());
			if(!file.exists())
			{
				//Check in upload folder
				file=getHotfixPath(hotfix,Utils.getUploadUpdatePath());
				if(!file.exists())
				{
					file=null;
				}
			}
		}
		
		return file;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
	 * as "/tmp/fix2/a" from matching the folder "/tmp/fix".
	 */
	private static boolean isInsideFolder(File folder,File file) throws IOException
	{
		String folderPath=folder.getCanonicalPath();
		if(!folderPath.endsWith(File.separator))
			folderPath=folderPath+File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	private File getHotfixPath(HotFix hotfix,String root)
	{
		File path=new File(root,hotfix.getName());
		return path;
	}
    
    /**
     * Deletes each temp folder listed, logging it first; a null collection does nothing.
     */
    private void cleanUpHotfixFiles(Collection<File> packs)
    {
        if(packs!=null) {
            for(File pack:packs)
            {
                logger.info(new StringBuilder("Removing hotfix temp files from [").append(pack.getAbsolutePath()).append("]").toString());
                FileUtility.deltree(pack,true);
            }
        }
    }

	/**
	 * One session serves all packs, with one transaction per pack, so a failure rolls back only
	 * that pack's row and the rest are still saved. The existing record for the folder name is
	 * updated, or a new one is created. A script error takes precedence over a code error, and
	 * when both succeed the stored error message is left as it was.
	 */
	private void updateHotfixRecords(Collection<HotfixPack> packs) throws ServiceException
	{
        HotFix hotFix=null;
        DBService service=null;
        Session session=null;
        Transaction tx=null;
        // The pattern gives two to three decimals: 3.1f is stored as "3.10", 3.125f as "3.125" and
        // 0.5f as "0.50".
        NumberFormat numberFormat=new DecimalFormat("#0.00#");
		try
		{
            if(packs!=null) {
                
                service=ServiceLocator.locate(DBService.class);
                session=service.openSession();
                
                for(HotfixPack pack:packs)
                {
                    try
                    {
                        hotFix=load(pack.getFile().getName(),session);
                        if(hotFix==null)
                        {
                            hotFix=new HotFix();
                            hotFix.setId(pack.getFile().getName());
                        }
                        
                        tx=session.beginTransaction();
                        
                        hotFix.setName(hotFix.getIdAsString());
                        
                        hotFix.setDateApplied(pack.getDateApplied());
                        
                        if(!pack.isScriptSuccess()) {
                            hotFix.setErrorMessage(pack.getScriptError());
                        }
                        else if(!pack.isCodeSuccess()) {
                            hotFix.setErrorMessage(pack.getCodeError());
                        }
                        
                        hotFix.setSucceeded(pack.isScriptSuccess()&&pack.isCodeSuccess());
                        
                        hotFix.setVersion(numberFormat.format(pack.getVersion()));
                        DBService.save(session,hotFix);
                        
                        tx.commit();
                    }
                    catch(Exception e)
                    {
                        // Rolls back only a transaction still active, and the loop continues with
                        // the next pack.
                        if(tx!=null&&tx.isActive()) tx.rollback();
                        ErrorHandler.handleError(e,"Error updating hotfix record for ["+pack.getFile().getName()+"]");
                    }
                }
            }
		}
        finally
        {
            // The session is closed in finally even if a save or the lookup throws.
            DBService.closeSession(session);
        }
	}

	private void markProcessed()
	{
		File updates=new File(Utils.getUpdatePath());
		File processed=new File(Utils.getProcessedUpdatePath());

		// Moves every file from the update folder to the processed folder.
		mark(updates,processed);
	}

	private void markUnProcessed()
	{
		File updates=new File(Utils.getUpdatePath());
		File processed=new File(Utils.getProcessedUpdatePath());

		// Moves every file back from the processed folder into the update folder.
		mark(processed,updates);
	}

	/**
	 * Moves each entry of from into to under the same name. Failures are only logged, and the
	 * remaining files are still moved.
	 */
	private void mark(File from,File to)
	{
		File[] updates=from.listFiles();
		File moved=null;
		File toAbs=to.getAbsoluteFile();

		for(int i=0;i<updates.length;i++)
		{
			moved=new File(toAbs,updates[i].getName());

			try
			{
				if(!FileUtility.move(updates[i],moved,true))
				{
					logger.warn(new StringBuilder("Failed to move hotfix file [").append(updates[i].getAbsolutePath()).append("] to [").append(moved.getAbsolutePath()).append("]").toString());
				}
			}
			catch(IOException e)
			{
				logger.error(e);
			}
		}
	}
    
    public HotFix load(String id,Session session)
    {
        return load(session,id,HotFix.class);
    }
    
    public List<HotFix> listAll(Session session)
    {
       // Lists all HotFix records, highest version first.
       String hql="from HotFix order by version desc";
       Query query=session.createQuery(hql);
       return query.list();
    }

    /**
     * Counts the records with the given succeeded flag, leaving out those marked ignored.
     */
    public long countByStatus(Session session,boolean succeeded)
    {
        String hql="select count (h) from HotFix h where h.succeeded = :succeeded and h.ignored=:ignored";
        Query query=session.createQuery(hql);
        query.setBoolean("succeeded",succeeded);
        query.setBoolean("ignored",false);
        return (Long)HibernateUtils.getUniqueResult(query);
    }
}
