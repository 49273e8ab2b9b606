/*
 * Keeps one shared registry of ISynchronizer objects, one per implementing class, and creates a
 * new one by reflection when a class has none or its stored one is no longer alive. The bulk
 * methods walk every registered synchronizer to stop, pause, resume or query it, and the status
 * methods turn a synchronizer's running, paused and processing flags into a text label.
 * getSynchronizer holds the instance lock while it checks and replaces entries.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class Synchronizers 
{
	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static final Synchronizers instance  = new Synchronizers();
	/**
	 * Keyed by the class passed to getSynchronizer, so each class has at most one entry, and a
	 * dead entry is overwritten rather than added beside.
	 */
	private Map<Class<?>, ISynchronizer> syncs = new HashMap<Class<?>,ISynchronizer>();
	
	public static final Synchronizers getInstance()
	{
		return instance;
	}
	
	/**
	 * The class needs a no-argument constructor that can be reached, and must implement
	 * ISynchronizer or the cast fails with ClassCastException; reflection failures are wrapped in
	 * ServiceException.
	 */
	public synchronized ISynchronizer getSynchronizer(Class<?> clazz) throws ServiceException
	{
		ISynchronizer sync = syncs.get(clazz);
		
		if(sync == null || !sync.isAlive())
		{
			try 
			{
				sync = (ISynchronizer) clazz.newInstance();
			} 
			catch (InstantiationException e) {
				throw new ServiceException(e);
			} catch (IllegalAccessException e) {
				throw new ServiceException(e);
			}
			syncs.put(clazz,  sync);
		}
		
		return sync;
	}
	
	/**
	 * Each synchronizer that is running or paused is told to finish and then waited on with
	 * waitForFinish(20000L) before the loop moves on, so the waits add up one after another.
	 */
	public void stopAll()
	{
		if(syncs.size() > 0)
		{
			Collection<ISynchronizer> all = syncs.values();
			for(ISynchronizer synchronizer: all)
			{
				if(synchronizer.isRunning() || synchronizer.isPaused())
				{
					synchronizer.finish();
					synchronizer.waitForFinish(20000L);
				}
			}
		}
	}
	
	/**
	 * Only running synchronizers are paused, each followed by waitForPause(60000L) before the next
	 * is handled.
	 */
	public void pauseAll()
	{
		if(syncs.size() > 0)
		{
			Collection<ISynchronizer> all = syncs.values();
			for(ISynchronizer synchronizer: all)
			{
				if(synchronizer.isRunning())
				{
					synchronizer.pause();
					synchronizer.waitForPause(60000L);
				}
			}
		}
	}
	
	public boolean isOneRunning()
	{
		boolean running = false;
		
		if(syncs.size() > 0)
		{
			Collection<ISynchronizer> all = syncs.values();
			for(ISynchronizer synchronizer: all)
			{
				if(synchronizer.isRunning())
				{
					running = true;
					break;
				}
			}
		}
		
		return running;
	}
	
	public boolean isOnePaused()
	{
		boolean paused = false;
		
		if(syncs.size() > 0)
		{
			Collection<ISynchronizer> all = syncs.values();
			for(ISynchronizer synchronizer: all)
			{
				if(synchronizer.isPaused())
				{
					paused = true;
					break;
				}
			}
		}
		
		return paused;
	}
	
	/**
	 * Returns true at the first synchronizer that is running and not paused; an empty registry
	 * gives false.
	 */
	public boolean areRunningOrIdle()
	{
		
		if(syncs.size() > 0)
		{
			Collection<ISynchronizer> all = syncs.values();
			for(ISynchronizer synchronizer: all)
			{
				if(synchronizer.isRunning() && !synchronizer.isPaused())
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * unpause is called on every running synchronizer, whether or not it is paused.
	 */
	public void unpauseAll()
	{
		if(syncs.size() > 0)
		{
			Collection<ISynchronizer> all = syncs.values();
			for(ISynchronizer synchronizer: all)
			{
				if(synchronizer.isRunning())
					synchronizer.unpause();
			}
		}
	}
	
	/**
	 * May create and register a synchronizer as a side effect; any failure is reported through
	 * ErrorHandler and the label "UNKNOWN" is returned instead.
	 */
	public String getSynchronizerStatus(Class<?> clazz)
	{
		String status;
		
		try
		{
			ISynchronizer sync = getSynchronizer(clazz);
			status = getSynchronizerStatus(sync);
		}
		catch (Exception ex)
		{
			ErrorHandler.handleError(ex, "Error loading synchronizer");
			status = "UNKNOWN";
		}
		
		return status;
	}
	
	/**
	 * Checks run in order, so a synchronizer that is not running reads "STOPPED" even if paused;
	 * running and paused gives "PAUSED", running and processing "SYNCHRONIZING", anything else
	 * "IDLE".
	 */
	public String getSynchronizerStatus(ISynchronizer sync)
	{
		String status;
		if(!sync.isRunning())
			status = "STOPPED";
		else  if(sync.isPaused())
			status = "PAUSED";
		else if(sync.isProcessing())
			status = "SYNCHRONIZING";
		else
			status = "IDLE";
		
		return status;
	}
	
}
