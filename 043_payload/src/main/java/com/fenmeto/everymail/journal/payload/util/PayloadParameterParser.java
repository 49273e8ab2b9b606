/*
 * Uses reflection to move payload data between an object's fields and its list of key/value
 * parameters. setParameters reads every field through ObjectUtility.getFields and adds each
 * Serializable value as a parameter. setFields works the other way. It groups parameters by key
 * into a map. On a key's first occurrence it converts the value to the field's primitive type.
 * When a key repeats, it widens the value to an array or a new collection. It then writes the
 * whole map into the payload in one ObjectUtility.setFields call.
 */
package com.fenmeto.everymail.journal.payload.util;

import com.fenmeto.everymail.journal.payload.error.ErrorHandler;
import com.fenmeto.everymail.journal.payload.interfaces.IPayload;
import com.fenmeto.everymail.journal.payload.interfaces.IPayloadParameter;
import com.fenmeto.util.ArrayUtility;
import com.fenmeto.util.ObjectUtility;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class PayloadParameterParser {
    static transient Logger logger = Logger.getLogger(PayloadParameterParser.class);

    /**
     * A field whose value is null also fails the Serializable test, so it is logged and left out
     * rather than added as a parameter.
     */
    public static void setParameters(IPayload payload) {
        Map<String, Object> fields = ObjectUtility.getFields(payload, false, false);
        Set<String> keys = fields.keySet();

        Object value = null;

        for (String key : keys) {
            value = fields.get(key);
            if (value instanceof Serializable)
                payload.addParameter(key, (Serializable) value);
            else
                logger.warn(new StringBuilder("Field [").append(key)
                    .append("] was not set as a payload parameter because it is not Serializable").toString());
        }
    }

    /**
     * Parameters are handled in order, and params holds the value built so far for each key.
     * Example with a List field and parameters tags=a, tags=b, tags=c: the first stores a. The
     * second finds a, sees a List field and stores a LinkedList [a, b]. The third finds that
     * collection and adds c to it.
     */
    public static void setFields(IPayload payload, Collection<IPayloadParameter> parameters) {
        Map<String, Object> params = new HashMap<String, Object>();
        Object value = null;
        Collection<Object> collection = null;
        Object array = null;
        Field field = null;
        Class fieldClass = null;

        for (IPayloadParameter parameter : parameters) {
            try {
                // If the stored value for a key is null, a repeat of that key is treated as a
                // first occurrence and replaces it.
                value = params.get(parameter.getKey());

                if (value == null) {
                    field = ObjectUtility.getFieldSafe(payload, parameter.getKey());
                    if (field != null) {
                        fieldClass = field.getType();

                        // Primitive fields are filled from the parameter's text form, so "42" for
                        // an int field becomes Integer 42. Text that does not parse throws
                        // NumberFormatException, which is not caught here. That ends the call
                        // before any field is written.
                        if (fieldClass.isPrimitive()) {
                            if (fieldClass.equals(boolean.class))
                                params.put(parameter.getKey(), Boolean.parseBoolean(parameter.getValueAsString()));
                            else if (fieldClass.equals(char.class))
                                params.put(parameter.getKey(), parameter.getValueAsString().toCharArray()[0]);
                            else if (fieldClass.equals(byte.class))
                                params.put(parameter.getKey(), Byte.parseByte(parameter.getValueAsString()));
                            else if (fieldClass.equals(short.class))
                                params.put(parameter.getKey(), Short.parseShort(parameter.getValueAsString()));
                            else if (fieldClass.equals(int.class))
                                params.put(parameter.getKey(), Integer.parseInt(parameter.getValueAsString()));
                            else if (fieldClass.equals(long.class))
                                params.put(parameter.getKey(), Long.parseLong(parameter.getValueAsString()));
                            else if (fieldClass.equals(float.class))
                                params.put(parameter.getKey(), Float.parseFloat(parameter.getValueAsString()));
                            else if (fieldClass.equals(double.class))
                                params.put(parameter.getKey(), Double.parseDouble(parameter.getValueAsString()));
                            else
                                params.put(parameter.getKey(), parameter.getValue());
                        } else
                            params.put(parameter.getKey(), parameter.getValue());
                    } else {
                        logger.warn(new StringBuilder("No field found with key [").append(parameter.getKey())
                            .append("]").toString());
                        // Kept in params so the final ObjectUtility.setFields call receives it
                        // with the rest.
                        params.put(parameter.getKey(), parameter.getValue());
                    }

                } else if (value instanceof Collection) {
                    ((Collection) value).add(parameter.getValue());
                } else if (value.getClass().isArray()) {
                    // Third and later occurrences of an array field arrive here, because the
                    // second occurrence already stored an array. The stored array is replaced by
                    // whatever ArrayUtility.add returns.
                    params.put(parameter.getKey(), ArrayUtility.add(value, parameter.getValue()));
                } else if ((field = ObjectUtility.getFieldSafe(payload, parameter.getKey())) == null) {
                    // No field for this key: setFields skips it, so the repeat is dropped.
                    logger.warn(new StringBuilder("No field found with key [").append(parameter.getKey())
                        .append("]").toString());
                } else if (field.getType().isArray()) {
                    fieldClass = field.getType().getComponentType();
                    // Length two holds exactly the earlier value and this one. For an int[] field
                    // with text values 3 then 5, the result is int[]{3, 5}.
                    array = Array.newInstance(fieldClass, 2);

                    if (fieldClass.isPrimitive()) {
                        if (fieldClass.equals(boolean.class)) {
                            Array.set(array, 0, Boolean.parseBoolean(value.toString()));
                            Array.set(array, 1, Boolean.parseBoolean(parameter.getValueAsString()));
                        } else if (fieldClass.equals(char.class)) {
                            Array.set(array, 0, value.toString().toCharArray()[0]);
                            Array.set(array, 1, parameter.getValueAsString().toCharArray()[0]);
                        } else if (fieldClass.equals(byte.class)) {
                            Array.set(array, 0, Byte.parseByte(value.toString()));
                            Array.set(array, 1, Byte.parseByte(parameter.getValueAsString()));
                        } else if (fieldClass.equals(short.class)) {
                            Array.set(array, 0, Short.parseShort(value.toString()));
                            Array.set(array, 1, Short.parseShort(parameter.getValueAsString()));
                        } else if (fieldClass.equals(int.class)) {
                            Array.set(array, 0, Integer.parseInt(value.toString()));
                            Array.set(array, 1, Integer.parseInt(parameter.getValueAsString()));
                        } else if (fieldClass.equals(long.class)) {
                            Array.set(array, 0, Long.parseLong(value.toString()));
                            Array.set(array, 1, Long.parseLong(parameter.getValueAsString()));
                        } else if (fieldClass.equals(float.class)) {
                            Array.set(array, 0, Float.parseFloat(value.toString()));
                            Array.set(array, 1, Float.parseFloat(parameter.getValueAsString()));
                        } else if (fieldClass.equals(double.class)) {
                            Array.set(array, 0, Double.parseDouble(value.toString()));
                            Array.set(array, 1, Double.parseDouble(parameter.getValueAsString()));
                        }
                    } else {
                        // Non-primitive components must already be of the component type.
                        // Otherwise cast throws ClassCastException, which the SecurityException
                        // handler does not catch.
                        Array.set(array, 0, fieldClass.cast(value));
                        Array.set(array, 1, fieldClass.cast(parameter.getValue()));
                    }
                    params.put(parameter.getKey(), array);
                } else {
                    // Reset so that a collection built for an earlier key is not added to under
                    // this one.
                    collection = null;
                    // Any List or Queue gets a LinkedList. Any Set gets a TreeSet, which keeps
                    // elements in natural order and drops duplicates, so the repeats a, b, a end
                    // as [a, b].
                    if (List.class.isAssignableFrom(field.getType())) {
                        collection = new LinkedList<Object>();
                    } else if (Queue.class.isAssignableFrom(field.getType())) {
                        collection = new LinkedList<Object>();
                    } else if (Set.class.isAssignableFrom(field.getType())) {
                        collection = new TreeSet<Object>();
                    } else if (Collection.class.isAssignableFrom(field.getType())) {
                        collection = new LinkedList<Object>();
                    } else {
                        // Reached for a repeated key whose field is neither an array nor a
                        // collection, such as a plain int or String field. The first value stays
                        // in params and the repeat is dropped.
                        logger.warn(new StringBuilder("Unable to set collection parameter for [").append(
                            field.getName()).append("].  Unknown type [").append(field.getType()).append("]")
                            .toString());
                    }

                    if (collection != null) {
                        collection.add(value);
                        collection.add(parameter.getValue());
                        params.put(parameter.getKey(), collection);
                    }
                }
            } catch (SecurityException e) {
                // Caught per parameter, so the remaining parameters are still processed.
                ErrorHandler.handleException(e);
            }
        }
        // Fields are written only here, after every parameter has been grouped.
        ObjectUtility.setFields(payload, params, false);
    }
}
