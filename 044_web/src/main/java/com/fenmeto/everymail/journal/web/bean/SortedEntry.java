package com.fenmeto.everymail.journal.web.bean;

import java.util.Map;

/**
 * A map entry that sorts by the text of its key, so a property set can be shown in key order.
 * Setting the value writes through to the wrapped entry.
 */
public class SortedEntry<K, V> implements Map.Entry<K, V>, Comparable<Map.Entry<K, V>> {

	private final Map.Entry<K, V> entry;

	public SortedEntry(Map.Entry<K, V> entry) {
		this.entry = entry;
	}

	public K getKey() {
		return entry.getKey();
	}

	public V getValue() {
		return entry.getValue();
	}

	public V setValue(V value) {
		return entry.setValue(value);
	}

	public int compareTo(Map.Entry<K, V> other) {
		return String.valueOf(getKey()).compareTo(String.valueOf(other.getKey()));
	}

	@Override
	public boolean equals(Object o) {
		return entry.equals(o instanceof SortedEntry ? ((SortedEntry<?, ?>) o).entry : o);
	}

	@Override
	public int hashCode() {
		return entry.hashCode();
	}
}
