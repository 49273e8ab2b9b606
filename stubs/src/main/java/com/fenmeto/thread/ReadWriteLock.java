/*
 * Stand-in for the maker's utility library (com.fenmeto.thread), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Exclusive locks by name, shared by the whole application. A thread may take the same lock more
 * than once and releases it as often. A lock's entry is dropped when nobody holds or waits for it.
 */
public final class ReadWriteLock {

	private static final ReadWriteLock instance = new ReadWriteLock();

	private final Map<String, Entry> locks = new HashMap<String, Entry>();

	private static final class Entry {
		final ReentrantLock lock = new ReentrantLock();
		/** The holds and waits on the lock. */
		int users;
	}

	private ReadWriteLock() {
	}

	public static ReadWriteLock getInstance() {
		return instance;
	}

	/** Waits until this thread holds the lock for key. */
	public void acquireWriteLock(String key) throws LockException {
		acquireWriteLock(key, -1);
	}

	/**
	 * Waits at most timeoutMillis (no limit when negative) until this thread holds the lock for key.
	 *
	 * @throws LockException on a timeout or an interrupt
	 */
	public void acquireWriteLock(String key, long timeoutMillis) throws LockException {
		Entry entry;
		synchronized (locks) {
			entry = locks.get(key);
			if (entry == null) {
				entry = new Entry();
				locks.put(key, entry);
			}
			entry.users++;
		}
		boolean locked = false;
		try {
			if (timeoutMillis < 0) {
				entry.lock.lockInterruptibly();
				locked = true;
			} else {
				locked = entry.lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new LockException("Interrupted while waiting for lock [" + key + "]", e);
		} finally {
			if (!locked) {
				release(key, entry);
			}
		}
		if (!locked) {
			throw new LockException("Timed out after " + timeoutMillis + " ms waiting for lock [" + key + "]");
		}
	}

	/** Releases one hold of this thread on the lock for key; does nothing if it holds none. */
	public void releaseWriteLock(String key) {
		synchronized (locks) {
			Entry entry = locks.get(key);
			if (entry != null && entry.lock.isHeldByCurrentThread()) {
				entry.lock.unlock();
				release(key, entry);
			}
		}
	}

	private void release(String key, Entry entry) {
		synchronized (locks) {
			if (--entry.users == 0) {
				locks.remove(key);
			}
		}
	}
}
