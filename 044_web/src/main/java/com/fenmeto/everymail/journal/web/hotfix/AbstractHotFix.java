package com.fenmeto.everymail.journal.web.hotfix;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.HotfixAlreadyAppliedException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.IHotFix;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.db.sql.SqlFileFilter;
import com.fenmeto.everymail.journal.web.db.sql.SqlScript;
import com.fenmeto.everymail.journal.web.db.sql.SqlStatement;
import com.fenmeto.everymail.journal.web.domain.HotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.DerbyService;
import com.fenmeto.everymail.journal.web.model.HotfixService;

import java.io.File;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Base for hotfixes. apply() runs every SQL script in localPath and then applyHotFix(). apply()
 * never calls updateHotFixRecord(), so recording is left to whoever drives the hotfix.
 */
public abstract class AbstractHotFix implements IHotFix {
  
  protected File localPath;
  
  /**
   * @see com.fenmeto.everymail.journal.interfaces.IHotFix#apply(boolean)
   */
  @Override
  public void apply(boolean overwrite) throws HotFixException {
    try {
      // Throws only when checkHotFix() passes, a record exists and overwrite is false. In every
      // other case the scripts and applyHotFix() run.
      if (this.checkHotFix() && this.isHotFixRecorded() && !overwrite) {
        throw new HotfixAlreadyAppliedException("The hotfix [" + getHotFixName() + "] has already been applied"); 
      } else {
        //try and execute the sql
        this.executeSQLScripts(overwrite);
        //run the hotfix
        this.applyHotFix();
      }
      
      
    } catch (ServiceException sex) {
      // Only isHotFixRecorded() throws ServiceException here; script failures already arrive as
      // HotFixException.
      throw new HotFixException("Error checking hotfix repository", sex);
    }
  }
  
  /**
   * Optional for hotfixes to do any pre-begun-application "can I run this?" checking.
   */
  protected boolean checkHotFix() { return true; }

  /**
   * To be implemented by subclasses to perform any required update functionality.
   * Called by apply()
   */
  public abstract void applyHotFix() throws HotFixException;
  
  /**
   * Whether this hotfix should be recorded
   */
  public boolean recordHotFix() { return true; }  
  
  /** 
   * Should scripts fail on error
   */
  protected boolean failOnScriptError() { return true; }
  
  /** 
   * Should scripts run in batch mode or one execution at a time
   */
  protected boolean batchScript() { return true; }  
  
  /**
   * @see com.fenmeto.everymail.journal.interfaces.IHotFix#setLocalPath(java.io.File)
   */
  public void setLocalPath(File localPath) { this.localPath = localPath; }
  
  /**
   * @return the localPath
   */
  public File getLocalPath() { return localPath; }   
  
  /**
   * The id of this hotfix.  It will be used to record whether
   * this hotfix has already been applied.  Defaults to using the
   * subclass name
   */
  public String getHotFixId() { return this.getClass().getName(); }
  
  /**
   * Provide an identifier for this hotfix so that we can tell if it's been
   * applied and for user verification
   * 
   * @see com.fenmeto.everymail.journal.interfaces.IHotFix#getHotFixName()
   */
  public String getHotFixName() { return this.getClass().getSimpleName();  }  
  
  /**
   * Checks whether this hotfix has already been recorded in the database
   */
  public boolean isHotFixRecorded() throws ServiceException {
    boolean applied = false;
    HotfixService service = ServiceLocator.locate(HotfixService.class);
    DBService dbService = ServiceLocator.locate(DBService.class);
    Session session = null;
    try {
      session = dbService.openSession();
      // A hotfix counts as applied when a row keyed by getHotFixId() exists. Because the default
      // id is the class name, renaming a subclass makes it run again.
      applied = (service.load(this.getHotFixId(), session) != null);
      
    } finally {
      DBService.closeSession(session);
    }
    
    return applied;
  }
 

  /**
   * Records this hotfix as applied in the database.
   * 
   * @throws ServiceException
   * @throws HotFixException
   */
  protected void updateHotFixRecord() throws ServiceException, HotFixException {
    DBService dbService = ServiceLocator.locate(DBService.class);
    Session session = null;
    Transaction tx = null;
    try {
      session = dbService.openSession();
      tx = session.beginTransaction();
      
      HotFix hotFix = new HotFix();
      hotFix.setId(this.getHotFixId());
      // localPath must be set before recording. For example, folder "fix7" and class FixUsers give
      // "fix7/FixUsers".
      hotFix.setName(this.localPath.getName() + "/" + this.getHotFixName());
      hotFix.setDateApplied(new Date());
      
      DBService.save(session, hotFix);
      session.flush();
      tx.commit();
    } catch (Exception ex) {
      // Roll back only while the transaction is still active, since a failed commit may already
      // have ended it.
      if (tx != null && tx.isActive()) tx.rollback();
      throw new HotFixException("Error recording hotfix execution", ex);
    } finally {
      DBService.closeSession(session);
    }
  }
  
  /**
   * @see com.fenmeto.everymail.journal.interfaces.IHotFix#close()
   */
  public void close() { }
  
  /**
   * @see com.fenmeto.everymail.journal.interfaces.IHotFix#init()
   */
  public void init() throws HotFixException { }
  
  /**
   * Called before applyHotFix() to allow any sql scripts in the hotfix
   * directory to be applied before running the hotfix
   */
  protected void executeSQLScripts(boolean update) throws HotFixException {
    
    File sqlFolder = this.getLocalPath();
    SqlFileFilter fileFilter = new SqlFileFilter();
    
    if (sqlFolder != null) {
      // listFiles returns null when the path is not a readable directory and gives no ordering
      // guarantee, so scripts must not depend on each other's run order.
      File[] scriptsToRun = sqlFolder.listFiles(fileFilter);
      
      if (scriptsToRun != null && scriptsToRun.length > 0) {
        SqlScript executeScript = null;
        // The first failing script stops the loop; scripts already run stay applied.
        for (int i = 0; i < scriptsToRun.length; i++) {
          try {
            executeScript = SqlScript.loadScript(scriptsToRun[i]);
            this.executeSQLScript(executeScript, update);
            
          } catch (Exception ex) {
            ErrorHandler.handleError(ex, "Error executing hotfix script");
            // The cause is not chained; the details reach only the ErrorHandler.
            throw new HotFixException("Error executing script.  See logs for detail");
          }
        }
      }
    }
  }
  
  /**
   * Passes an individual script to the derby service to execute
   * 
   * @param script
   * @throws ServiceException
   */
  protected void executeSQLScript(SqlScript script, boolean update) throws ServiceException {
    DerbyService derbyService = ServiceLocator.locate(DerbyService.class);

    // update carries the overwrite flag given to apply().
    derbyService.updateDB(script, failOnScriptError(), batchScript(), SqlStatement.RunAt.inline, update);
  } 
  
}
