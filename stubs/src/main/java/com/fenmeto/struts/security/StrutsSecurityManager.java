/*
 * Stand-in for the maker's Struts security library (com.fenmeto.struts.security), which is not in
 * the sources: written from its callers, with only the members they use. The file format below is
 * this stand-in's own.
 */
package com.fenmeto.struts.security;

import com.fenmeto.struts.security.error.SecurityException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the security configuration read from <code>/WEB-INF/struts-security.xml</code>: the
 * ordered list of groups, and for each Struts action path the groups allowed to run it.
 * <p>
 * The file has one <code>&lt;struts-security&gt;</code> root holding:
 * <ul>
 * <li>one <code>&lt;groups&gt;</code> element listing every group, one <code>&lt;group&gt;</code>
 * each, from the highest to the lowest. {@link #getGroupAbove(String, int)} walks this order.</li>
 * <li>any number of <code>&lt;action path="..."&gt;</code> elements. The path is written as
 * <code>ActionMapping.getPath()</code> gives it: a leading slash and no <code>.syn</code>. Its
 * <code>&lt;group&gt;</code> children are the groups allowed to run the action; a role passes only
 * when it is one of them (see {@link StrutsSecurity}). An action with no entry, or an entry with
 * no groups, is open to everybody.</li>
 * </ul>
 * Example:
 *
 * <pre>
 * &lt;struts-security&gt;
 *   &lt;groups&gt;
 *     &lt;group&gt;SYSTEM&lt;/group&gt;
 *     &lt;group&gt;EXPERT_MAINTENANCE&lt;/group&gt;
 *     &lt;group&gt;EXPERT&lt;/group&gt;
 *     &lt;group&gt;NORMAL_MAINTENANCE&lt;/group&gt;
 *     &lt;group&gt;NORMAL&lt;/group&gt;
 *     &lt;group&gt;TRIAL_MAINTENANCE&lt;/group&gt;
 *     &lt;group&gt;TRIAL&lt;/group&gt;
 *   &lt;/groups&gt;
 *   &lt;action path="/sql/execute"&gt;
 *     &lt;group&gt;EXPERT_MAINTENANCE&lt;/group&gt;
 *     &lt;group&gt;EXPERT&lt;/group&gt;
 *     &lt;group&gt;SYSTEM&lt;/group&gt;
 *   &lt;/action&gt;
 * &lt;/struts-security&gt;
 * </pre>
 */
public class StrutsSecurityManager {

	private static final StrutsSecurityManager instance = new StrutsSecurityManager();

	/** Groups from highest to lowest; null until init has run. */
	private volatile List<String> groups;

	private volatile Map<String, String[]> actions;

	private StrutsSecurityManager() {
	}

	public static StrutsSecurityManager getInstance() {
		return instance;
	}

	/**
	 * Reads the configuration, replacing any read before, and closes the stream.
	 */
	public void init(InputStream xml) throws SecurityException {
		if (xml == null) {
			throw new SecurityException("No security configuration found");
		}
		List<String> order = new ArrayList<String>();
		Map<String, String[]> map = new HashMap<String, String[]>();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if ("groups".equals(node.getNodeName())) {
					order.addAll(childGroups((Element) node));
				} else if ("action".equals(node.getNodeName())) {
					List<String> allowed = childGroups((Element) node);
					map.put(((Element) node).getAttribute("path"), allowed.toArray(new String[allowed.size()]));
				}
			}
		} catch (Exception e) {
			SecurityException se = new SecurityException("Failed to read the security configuration: " + e.getMessage());
			se.initCause(e);
			throw se;
		} finally {
			try {
				xml.close();
			} catch (Exception e) {
				// nothing left to release
			}
		}
		this.actions = map;
		this.groups = order;
	}

	private static List<String> childGroups(Element parent) {
		List<String> list = new ArrayList<String>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if ("group".equals(nodes.item(i).getNodeName())) {
				list.add(nodes.item(i).getTextContent().trim());
			}
		}
		return list;
	}

	/**
	 * The groups allowed to run the action, or null when any caller may.
	 *
	 * @throws SecurityException
	 *             when no configuration has been read
	 */
	public String[] getGroupsForAction(String actionPath) throws SecurityException {
		Map<String, String[]> map = actions;
		if (map == null) {
			throw new SecurityException("Security configuration not loaded");
		}
		return map.get(actionPath);
	}

	/**
	 * The group that stands levels places above group in the configured order. The highest group
	 * stays itself; a group that is not listed is returned unchanged.
	 */
	public String getGroupAbove(String group, int levels) {
		List<String> order = groups;
		int index = order == null ? -1 : order.indexOf(group);
		if (index < 0) {
			return group;
		}
		return order.get(Math.max(0, index - levels));
	}
}
