package com.fenmeto.everymail.journal.web.util;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.annotations.Clob;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.ObjectUtility;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

public class HibernateUtils {
	
	static Logger logger = Logger.getLogger(HibernateUtils.class);

	/**
	 * Opens its own session and closes it in finally whether or not flushing succeeds. A failure
	 * to locate DBService is passed to ErrorHandler, not thrown.
	 */
	public static void flushAll() {
		
		Session session = null;
		try {
			DBService service = ServiceLocator.locate(DBService.class);
			session = service.openSession();
			flushAll(session);
		} catch (ServiceException e) {
			ErrorHandler.handleError(e, "Error opening session during cache flush");
		} finally {
			DBService.closeSession(session);
		}
		
	}
	
	/**
	 * Evicts every mapped entity and collection from the SessionFactory's second-level cache. The
	 * session only supplies the factory, and its own first-level cache is left alone.
	 */
	public static void flushAll(Session session) {
		
		logger.info("Flushing object cache...");
		
		Map <String,ClassMetadata> classes = session.getSessionFactory().getAllClassMetadata();
		Map <String,ClassMetadata> collections = session.getSessionFactory().getAllCollectionMetadata();
		if (!EmptyUtil.isEmpty(classes)) {
			Collection<String> classKeys = classes.keySet();
			for (String className : classKeys) {
				if (logger.isDebugEnabled())
					logger.debug("Evicting [" + className + "] from cache");
				session.getSessionFactory().evictEntity(className);
			}
		}
		
		if (!EmptyUtil.isEmpty(collections)) {
			Collection<String> collectionKeys = collections.keySet();
			for (String collectionName : collectionKeys) {
				if (logger.isDebugEnabled())
					logger.debug("Evicting [" + collectionName + "] from cache");
				session.getSessionFactory().evictCollection(collectionName);
			}
		}
		
	}
	
	/**
	 * Returns null when there are no rows. When several rows match, it returns the first and logs
	 * a warning, where Query.uniqueResult() would throw. The whole list is loaded.
	 */
	public static Object getUniqueResult(Query query) {
		Object result = null;
		List<?> results = query.list();
		if (results != null && results.size() > 0) {
			result = results.get(0);
			if (results.size() > 1) {
				logger.warn("More than one result returned for [" + query.getQueryString() + "] but only one expected.  Returning first result.");
			}
		}
		return result;
	}
	
	/**
	 * Truncates {@link String} data for the given object to ensure that a persistence
	 * operation to a corresponding database table will succeed. This is done by inspecting
	 * a given object for String properties whose mapped column has a defined length.
	 * Columns of a CLOB or BLOB SQL type and fields annotated with {@link Clob} are
	 * skipped. <p/>
	 * 
	 * @param session An active Hibernate Session via which to perform the operation
	 * @param configuration The Hibernate Configuration object that has been set up to
	 * 		persist this type of object
	 * @param object The object which will be checked for String data that is too long and
	 *      then perform an operation to truncate such data so that it meets the
	 *      defined column length.
	 * @return The passed in object with modifications to String properties, if needed.
	 */
	
	public static <T> T truncateStrings(Session session, Configuration configuration, T object) {
	
		SessionFactory factory = session.getSessionFactory();
		return truncateStrings(factory,configuration,object);
		
	}
	
	/**
	 * Truncates {@link String} data for the given object to ensure that a persistence
	 * operation to a corresponding database table will succeed. This is done by inspecting
	 * a given object for String properties whose mapped column has a defined length.
	 * Columns of a CLOB or BLOB SQL type and fields annotated with {@link Clob} are
	 * skipped. <p/>
	 * 
	 * @param factory The SessionFactory associated with an active Hibernate Session
	 * @param configuration The Hibernate Configuration object that has been set up to
	 * 		persist this type of object
	 * @param object The object which will be checked for String data that is too long and
	 *      then perform an operation to truncate such data so that it meets the
	 *      defined column length.
	 * @return The passed in object with modifications to String properties, if needed.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T truncateStrings(SessionFactory factory, 
			Configuration configuration, T object) {
		
		// A class without metadata or without a mapping in configuration is returned untouched.
		ClassMetadata meta = factory.getClassMetadata(object.getClass());
		PersistentClass classConfig = configuration.getClassMapping(object.getClass().getName());
		if (meta == null)
			return object;
		
		// Obtain all property names
		String[] properties = meta.getPropertyNames();
		if (properties == null || classConfig == null)
			return object;
		
		Type propertyType = null;
		Property property = null;
		Field field = null;
		Object value = null;
		String strValue = null;
		Iterator<Column> columnIterator = null;
		Column column = null;
		String type = null;
		
		for (int i = 0; i < properties.length; i++) {
			propertyType = meta.getPropertyType(properties[i]);
			property = classConfig.getProperty(properties[i]);
			// Collection properties are skipped, so only single-valued properties are examined.
			if (propertyType.isCollectionType())
				continue;
			try {
				// getDeclaredField searches only the object's own class. A property declared in a
				// superclass raises NoSuchFieldException, is logged below and is left untruncated.
				field = object.getClass().getDeclaredField(properties[i]);
				if (String.class.isAssignableFrom(field.getType())) {
					// Find the column named like the property, otherwise the
					// last column of the property is used
					column = null;
					// If no column name equals the property name, column ends up as the last one
					// iterated. A property with no columns leaves column null and is skipped.
					columnIterator = property.getColumnIterator();
					while (columnIterator.hasNext()) {
						column = columnIterator.next();
						if ( column.getName() != null && column.getName().equals(properties[i])) {
							break;
						}
					}
					if (column != null) {
						type = column.getSqlType();
						// Omit any CLOB or BLOB
						if (( type != null && (type.equalsIgnoreCase(Hibernate.CLOB.getName()) || 
								type.equalsIgnoreCase(Hibernate.BLOB.getName())) )||
								field.isAnnotationPresent(Clob.class)) {
							continue;
						} else {
							// Try to find the length and compare if necessary
							int length = column.getLength();
							// A length of zero or less means no limit. With length 10, a
							// 14-character value keeps its first 10 characters. Length is compared
							// in Java chars.
							if (length > 0) {
								try {
									value = ObjectUtility.getValue(object, properties[i]);
									if (value instanceof String) {
										strValue = (String)value;
										if (strValue != null && strValue.length() > length) {
											logger.warn("String value for field [" + properties[i] + 
													"] in object [" + object.getClass().getSimpleName() +
													"] has length [" + strValue.length() + 
													"] which exceeds defined length of [" + length + 
													"] and will be truncated");
											strValue = strValue.substring(0,length);
											ObjectUtility.setField(object,properties[i],strValue);
										}
									}
								} catch (IllegalArgumentException e) {
									// A property that cannot be read or written is logged and left
									// as is, and the loop moves on to the next property.
									logger.warn("Could not access String value for field [" + 
											properties[i] + "] in object [" + 
											object.getClass().getSimpleName()+ "]" , e);
								} catch (IllegalAccessException e) {
									logger.warn("Could not access String value for field [" + 
											properties[i] + "] in object [" + 
											object.getClass().getSimpleName() + "]", e);
								}
							}
							
						}
					}
				}
			} catch (SecurityException e) {
				logger.warn("Unable to locate field [" + properties[i] + "] in object ["+
						object.getClass().getName() + "]", e);
			} catch (NoSuchFieldException e) {
				logger.warn("Unable to locate field [" + properties[i] + "] in object ["+
						object.getClass().getName() + "]", e);
			}
		}
		// The same instance is returned, modified in place.
		return object;
		
	}
	
}
