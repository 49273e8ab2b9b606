/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.lang.reflect.Array;

/**
 * Array helpers.
 */
public final class ArrayUtility {

	private ArrayUtility() {
	}

	/**
	 * A new array of the same component type, one longer, with element appended. The given array
	 * is unchanged. Primitive arrays take a boxed element.
	 */
	public static Object add(Object array, Object element) {
		int length = Array.getLength(array);
		Object result = Array.newInstance(array.getClass().getComponentType(), length + 1);
		System.arraycopy(array, 0, result, 0, length);
		Array.set(result, length, element);
		return result;
	}
}
