package com.fenmeto.everymail.journal.web.event;

import com.fenmeto.everymail.journal.web.cache.ExcludedFolderCache;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;

import org.hibernate.HibernateException;
import org.hibernate.event.FlushEntityEvent;
import org.hibernate.event.FlushEntityEventListener;

/**
 * Flushes the excluded folder cache whenever an ExcludedFolder entity is flushed.
 */
public class FolderExclusionCacheListener implements FlushEntityEventListener {

	private static final long serialVersionUID = 1775262119347955417L;
	
	/**
	 * Runs for every flushed entity. Any flushed ExcludedFolder, changed or not, clears the whole
	 * ExcludedFolderCache rather than one entry.
	 */
	public void onFlushEntity(FlushEntityEvent event) throws HibernateException {
		if (event.getEntity() instanceof ExcludedFolder) {
			// Just reset the whole cache for now.
			ExcludedFolderCache.getInstance().flush();
	    }
	}
}
