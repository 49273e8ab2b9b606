/*
 * Stand-in for the maker's utility library (com.fenmeto.cache), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe cache of at most a given number of entries, each kept for its own time to live.
 * When it is full, expired entries go first, then the oldest one.
 *
 * @param <V> the type of the cached values
 */
public class TTLCache<V> {

	private final int maxEntries;
	/** In insertion order, so the first entry is the oldest. */
	private final Map<String, Entry<V>> entries = new LinkedHashMap<String, Entry<V>>();

	private static final class Entry<V> {
		final V value;
		final long expires;

		Entry(V value, long expires) {
			this.value = value;
			this.expires = expires;
		}
	}

	public TTLCache(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	/** The value for key, or null when there is none or it has expired. */
	public synchronized V get(String key) {
		Entry<V> entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.expires <= System.currentTimeMillis()) {
			entries.remove(key);
			return null;
		}
		return entry.value;
	}

	/** Stores value under key for ttlMillis milliseconds. */
	public synchronized void put(String key, V value, long ttlMillis) {
		entries.remove(key);
		if (entries.size() >= maxEntries) {
			long now = System.currentTimeMillis();
			for (Iterator<Entry<V>> it = entries.values().iterator(); it.hasNext();) {
				if (it.next().expires <= now) {
					it.remove();
				}
			}
			Iterator<String> oldest = entries.keySet().iterator();
			while (entries.size() >= maxEntries && oldest.hasNext()) {
				oldest.next();
				oldest.remove();
			}
		}
		entries.put(key, new Entry<V>(value, System.currentTimeMillis() + ttlMillis));
	}
}
