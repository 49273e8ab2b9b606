/*
 * Answers whether a folder path is excluded, from a set of trimmed, lowercased names that the
 * folder service lists once per flush; positive hits are also kept in a map. Flush clears both, so
 * the next check reloads from the database.
 */
package com.fenmeto.everymail.journal.web.cache;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;
import com.fenmeto.everymail.journal.web.domain.Folder;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.FolderService;
import com.fenmeto.util.EmptyUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public final class ExcludedFolderCache {

	private static ExcludedFolderCache instance = new ExcludedFolderCache();

	private Map<String, Boolean> excludedMap;
	private Set<String> excluded;

	public static final ExcludedFolderCache getInstance() {
		return instance;
	}

	public synchronized void flush() {
		excludedMap = null;
		excluded = null;
	}

	/**
	 * Trims and lowercases the path to match the stored names, e.g. " Inbox " becomes "inbox";
	 * only true results go into excludedMap, so misses check the set each time. A null path throws
	 * a NullPointerException.
	 */
	public synchronized boolean isExcluded(String path) throws ServiceException {
		assertLoaded();
		path = path.trim().toLowerCase();
		Boolean ex = excludedMap.get(path);
		if (ex == null) {
			ex = Boolean.FALSE;
			if (excluded.contains(path)) {
				ex = Boolean.TRUE;
				excludedMap.put(path, ex);
			}
		}
		return ex;
	}

	/**
	 * Compares the folder's display path, not its name.
	 */
	public boolean isExcluded(Folder folder) throws ServiceException {
		return isExcluded(folder.getDisplayPath());
	}

	/**
	 * Loads once until flush. Both collections are assigned only after the query succeeds, so a
	 * failed load leaves the cache unloaded.
	 */
	private void assertLoaded() throws ServiceException {
		if (excluded == null) {
			// Checked again under the lock because the first check runs without it.
			synchronized (this) {
				if (excluded == null) {
					Set<String> loaded = new HashSet<String>();
					DBService dbService = ServiceLocator.locate(DBService.class);
					Session session = null;
					try {
						session = dbService.openSession();
						FolderService folderService = ServiceLocator.locate(FolderService.class);
						List<ExcludedFolder> folders = folderService.listExclusionsByType(session, false);
						if (!EmptyUtil.isEmpty(folders)) {
							for (ExcludedFolder folder : folders) {
								if (folder.getName() != null) {
									loaded.add(folder.getName().trim().toLowerCase());
								}
							}
						}
					} finally {
						DBService.closeSession(session);
					}
					// The map is assigned before the set, since a non-null excluded is what marks
					// the cache as loaded.
					excludedMap = new HashMap<String, Boolean>();
					excluded = loaded;
				}
			}
		}
	}
}
