/*
 * Decides which mail store folders are synced by testing each folder's relative path against
 * excluded folder names. The constructor lowercases each name and splits it into segments at runs
 * of slashes, dropping the whitespace around them. accept cleans and splits the folder path the
 * same way, and rejects it when matchPath finds that an exclusion is a leading run of its
 * segments.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.domain.ExcludedFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

public class ExchangeFolderFilter implements IMailStoreFolderFilter {
	private List<String[]> exclusions;
	
	public ExchangeFolderFilter(List<ExcludedFolder> excluded) {
		if(excluded!=null && excluded.size()>0) {
			// exclusions stays null when the given list is null or empty, and names that are null
			// or blank are left out.
			exclusions = new Vector<String[]>(excluded.size());
			for(ExcludedFolder folder:excluded) {
				if(folder.getName()!=null && folder.getName().trim().length() > 0) {
					exclusions.add(folder.getName().toLowerCase().split("\\s*/+\\s*"));
				}
			}
		} 
	}
	
	@Override
	public boolean accept(IMailStoreFolder folder) throws ExchangeSyncException {
		if(!EmptyUtil.isEmpty(exclusions)) {
			
			String name = folder.getRelativePath();
			if(name!=null) {
				try {
					// If cleaning throws, the warning is reported and the raw path is split as it
					// is, without lowercasing or trimming.
					name = cleanPath(name).toLowerCase().trim();
				} catch(UnsupportedEncodingException e) {
					ErrorHandler.handleWarning(e, e.getMessage());
				}
				String[] folderPath = name.split("\\s*/+\\s*");
				for(String[] exclusion:exclusions) {
					if(matchPath(folderPath , exclusion)) return false;
				}	
			}
		}
		return true;
	}

	public static final String cleanPath(String path) throws UnsupportedEncodingException {
		return WebUtils.cleanFolderPath(path);
	}
	
	/**
	 * Compares segment by segment up to the exclusion's length. When every compared segment is
	 * equal it is a match, so subfolders of an excluded folder are excluded too, but not its parents.
	 */
	private boolean matchPath(String[] folder , String[] exclusion) {
		// Example: exclusion Inbox/Archive becomes [inbox, archive]; folder inbox/archive/old
		// matches on both segments and is rejected, while inbox alone is shorter and passes.
		if(folder.length < exclusion.length) return false;
		boolean match = false;
		for(int i=0;i<folder.length;i++) {
			if(exclusion.length > i) {
				if(folder[i].equals(exclusion[i])) {
					match = true;
				} else {
					match = false;
					break;
				}	
			} else {
				break;
			}
		}
		return match;
	}
}
