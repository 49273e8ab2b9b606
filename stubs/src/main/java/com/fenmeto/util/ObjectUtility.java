/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Field access by reflection, private fields and those of superclasses included.
 */
public final class ObjectUtility {

	private static final Logger logger = Logger.getLogger(ObjectUtility.class);

	private ObjectUtility() {
	}

	/**
	 * Maps each field name of the object's class and its superclasses to its current value, null
	 * values included. Static and transient fields are left out unless includeStatic or
	 * includeTransient is set. Where a subclass hides a field, the subclass field is the one read.
	 */
	public static Map<String, Object> getFields(Object obj, boolean includeStatic, boolean includeTransient) {
		Map<String, Object> fields = new HashMap<String, Object>();
		for (Class<?> type = obj.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (field.isSynthetic() || fields.containsKey(field.getName())
					|| (Modifier.isStatic(modifiers) && !includeStatic)
					|| (Modifier.isTransient(modifiers) && !includeTransient)) {
					continue;
				}
				try {
					field.setAccessible(true);
					fields.put(field.getName(), field.get(obj));
				} catch (Exception e) {
					logger.warn("Unable to read field [" + field.getName() + "] of [" + type.getName() + "]", e);
				}
			}
		}
		return fields;
	}

	/** The field with that name in the object's class or a superclass, or null when there is none. */
	public static Field getFieldSafe(Object obj, String name) {
		for (Class<?> type = obj.getClass(); type != null; type = type.getSuperclass()) {
			try {
				return type.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// Look in the superclass.
			}
		}
		return null;
	}

	/**
	 * Sets each named field to its value. Names with no field are skipped. A value that cannot be
	 * set is logged, or thrown as an IllegalArgumentException when throwErrors is true.
	 */
	public static void setFields(Object obj, Map<String, Object> values, boolean throwErrors) {
		for (Map.Entry<String, Object> value : values.entrySet()) {
			Field field = getFieldSafe(obj, value.getKey());
			if (field == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(obj, value.getValue());
			} catch (Exception e) {
				if (throwErrors) {
					throw new IllegalArgumentException("Unable to set field [" + value.getKey() + "]", e);
				}
				logger.error("Unable to set field [" + value.getKey() + "] of [" + obj.getClass().getName() + "]", e);
			}
		}
	}

	/** The value of the named field, which may be declared in a superclass. */
	public static Object getValue(Object obj, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Field field = getField(obj, fieldName);
		return field.get(obj);
	}

	/** Writes the named field, which may be declared in a superclass. */
	public static void setField(Object obj, String fieldName, Object value) throws NoSuchFieldException,
		IllegalAccessException {
		Field field = getField(obj, fieldName);
		field.set(obj, value);
	}

	private static Field getField(Object obj, String fieldName) throws NoSuchFieldException {
		Field field = getFieldSafe(obj, fieldName);
		if (field == null) {
			throw new NoSuchFieldException(fieldName);
		}
		field.setAccessible(true);
		return field;
	}
}
