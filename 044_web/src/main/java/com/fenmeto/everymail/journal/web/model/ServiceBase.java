/*
 * Shared base for the Hibernate-backed services: empty init and destroy hooks, a generic load by
 * id, a list-all query and a first-of-list helper. Unchecked warnings are suppressed for the whole
 * class because Session.get and Query.list return raw types that are cast here.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.IService;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

@SuppressWarnings("unchecked")
public abstract class ServiceBase implements IService {

	private static Logger logger = Logger.getLogger(ServiceBase.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenmeto.everymail.journal.interfaces.IService#init()
	 */
	public void init() throws ServiceException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenmeto.everymail.journal.interfaces.IService#destroy()
	 */
	public void destroy() throws ServiceException {
	}

	public <T> T load(Session session, Serializable id, Class<T> clazz) {
		// session.get returns null when no row has the id; the id's type must match the entity's
		// identifier type.
		return (T) session.get(clazz, id);
	}

	public <T extends DomainObject> List<T> list(Session sess, Class<? extends DomainObject> clazz) {
		// The unqualified class name is used as the HQL entity name, and T is inferred from the
		// caller, not from clazz.
		String strHql = "from " + clazz.getSimpleName();
		Query query = sess.createQuery(strHql);
		return query.list();
	}

	/**
	 * getUniqueResultSafe()
	 * 
	 * @return the first result of a list returned by a Hibernate query
	 */
	protected Object getUniqueResultSafe(List<?> results) {
		Object result = null;

		// A null or empty list gives null; a longer list gives its first element, after a warning
		// naming its class and the row count.
		if (results != null && results.size() > 0) {
			result = results.get(0);

			if (results.size() > 1) {
				logger.warn("Unique result expected for object [" + result.getClass().getSimpleName() + "] but multiple ["
						+ results.size() + "] results found.  Returning first match");
			}
		}

		return result;
	}
}
