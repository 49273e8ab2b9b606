/*
 * Represents one folder of an Exchange mail store reached over WebDAV, loading its subfolders and
 * messages through the ExchangeService that ServiceLocator returns. getSubFolders fetches the
 * child list once, caches it and links each child back to this folder. getRelativePath later
 * climbs those parent links to build the folder's URL-encoded path. getItems lists a range of
 * messages at the folder's absolute URL, and delete passes an item's URL to the adapter. Service,
 * encoding and WebDAV failures are rethrown as ExchangeSyncException.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.interfaces.IExchangeMailStoreSession;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolderFilter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;
import com.fenmeto.everymail.journal.web.model.ExchangeService;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavException;

public class ExchangeMailStoreFolder extends ExchangeMailStoreItem implements IMailStoreFolder {
	private String parentName;

	private int itemCount;

	/**
	 * Index of the items from the last getItems call, keyed by item id; an item with a duplicate
	 * id replaces the earlier one.
	 */
	private Map<Object, IMailStoreMailItem> map;

	/**
	 * Null means the subfolders have not been fetched yet; after the first fetch the list is
	 * cached for the life of this object.
	 */
	private Collection<IMailStoreFolder> subfolders = null;

	private IMailStoreFolder parentFolder;

	private IMailStoreHost host;

	private IMailStoreAdapter adapter;

	private String relativePath;

	private long size;

	private StoreFolderType folderType = StoreFolderType.UNKNOWN;

	public ExchangeMailStoreFolder(IMailStoreAdapter adapter, IExchangeMailStoreSession session, String relativePath) {
		super(session, relativePath);
		if (session != null) {
			this.host = (session).getHost();
		}
		this.adapter = adapter;
	}

	@Override
	public synchronized Collection<IMailStoreFolder> getSubFolders() throws ExchangeSyncException {
		return getSubFolders(null);
	}

	@Override
	public synchronized Collection<IMailStoreFolder> getSubFolders(IMailStoreFolderFilter filter) throws ExchangeSyncException {
		// Only the first call reaches the service, so the filter passed then decides the cached
		// list and later filters have no effect.
		if (subfolders == null) {
			ExchangeService service;
			try {
				service = ServiceLocator.locate(ExchangeService.class);
				subfolders = service.getFolderList(adapter, session, this, filter);

				if (subfolders != null) {
					for (IMailStoreFolder folder : subfolders) {
						// Children get this folder as parent so that their getRelativePath can
						// walk up the tree.
						folder.setParentFolder(this);
					}
				}

			} catch (ServiceException e) {
				throw new ExchangeSyncException(e);
			}
		}
		return subfolders;
	}

	@Override
	public synchronized String getRelativePath() throws ExchangeSyncException {
		try {
			// Built once and cached, so a later change of display name or parent does not change
			// the stored path.
			if (relativePath == null) {
				// URLEncoder turns spaces into '+'; a folder "Sent Items" whose parent "Inbox" has
				// no parent yields "Inbox/Sent+Items/" after the loop and "/Inbox/Sent+Items/" at
				// the end.
				relativePath = URLEncoder.encode(this.getDisplayName(), "UTF-8") + "/";
				IMailStoreFolder org = this.getParentFolder();
				while (org != null) {
					relativePath = URLEncoder.encode(org.getDisplayName(), "UTF-8") + "/" + relativePath;
					org = org.getParentFolder();
				}
				relativePath = "/" + relativePath;
			}
		} catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
		return relativePath;
	}

	@Override
	public synchronized Collection<IMailStoreMailItem> getItems(int from, int to) throws ExchangeSyncException {
		Collection<IMailStoreMailItem> hrefCollection = null;
		ExchangeService service = ServiceLocator.locate(ExchangeService.class);
		try {
			// The URL comes from the host settings plus the path given at construction, not from
			// getRelativePath.
			hrefCollection = service.getMessageList(session, WebUtils.getHostUrlAbsolute(this.getHost(), this.getAbsolutePath()), from, to);

			if (hrefCollection != null) {

				// The map is replaced only when the service returns a list; on null the previous
				// map stays and null is returned.
				map = new HashMap<Object, IMailStoreMailItem>();

				for (IMailStoreMailItem re :  hrefCollection) {
					map.put(re.getId(), re);
				}
			}

		} catch (URIException e) {
			throw new ExchangeSyncException(e);
		} catch (WebdavException e) {
			throw new ExchangeSyncException(e);
		}

		return hrefCollection;
	}

	@Override
	public void delete(IMailStoreMailItem item) throws ExchangeSyncException {
		try {
			// The item's own absolute path is used, so the item need not have come from this
			// folder's getItems.
			adapter.delete(WebUtils.getRawHostUrlAbsolute(this.getHost(), item.getAbsolutePath()));
		} catch (ServiceException e) {
			throw new ExchangeSyncException(e);
		} catch (UnsupportedEncodingException e) {
			throw new ExchangeSyncException(e);
		}
	}

	@Override
	public int getItemCount() throws ExchangeSyncException {
		// Returns only the value last given to setItemCount; it is not derived from getItems.
		return itemCount;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	@Override
	public IMailStoreFolder getParentFolder() throws ExchangeSyncException {
		return parentFolder;
	}

	@Override
	public void setParentFolder(IMailStoreFolder parentFolder) {
		this.parentFolder = parentFolder;
	}

	@Override
	public StoreFolderType getFolderType() {
		return folderType;
	}

	public void setFolderType(StoreFolderType folderType) {
		this.folderType = folderType;
	}

	@Override
	public IMailStoreHost getHost() {
		return host;
	}

	public IMailStoreAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(IMailStoreAdapter adapter) {
		this.adapter = adapter;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
