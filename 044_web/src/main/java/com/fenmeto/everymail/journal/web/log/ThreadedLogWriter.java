package com.fenmeto.everymail.journal.web.log;

import com.fenmeto.everymail.journal.interfaces.ILogWriter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A log writer that queues the messages and writes them on its own thread through
 * {@link #write(Level, String)}. start() starts the thread; finish() makes it write what is
 * queued and end.
 */
public abstract class ThreadedLogWriter extends Thread implements ILogWriter {

	private static Logger logger = Logger.getLogger(ThreadedLogWriter.class);

	private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

	private volatile boolean finished = false;

	/**
	 * Writes one message to the log's store.
	 */
	protected abstract void write(Level level, String message) throws Exception;

	public void logInfo(String message) {
		queue.add(new Object[] { Level.INFO, message });
	}

	public void logWarn(String message) {
		queue.add(new Object[] { Level.WARN, message });
	}

	public void logError(String message) {
		queue.add(new Object[] { Level.ERROR, message });
	}

	public void finish() {
		finished = true;
	}

	/**
	 * Writes queued messages until finish() is called and the queue is empty, or until
	 * interrupted. A message that fails to write is logged through log4j and dropped.
	 */
	@Override
	public void run() {
		try {
			while (!finished || !queue.isEmpty()) {
				Object[] entry = queue.poll(500, TimeUnit.MILLISECONDS);
				if (entry != null) {
					try {
						write((Level) entry[0], (String) entry[1]);
					} catch (Exception e) {
						logger.error("Failed to write log message [" + entry[1] + "]", e);
					}
				}
			}
		} catch (InterruptedException e) {
			// interrupted: stop writing
		}
	}
}
