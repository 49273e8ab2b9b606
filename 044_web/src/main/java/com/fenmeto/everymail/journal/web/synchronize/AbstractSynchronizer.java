/*
 * Runs a background thread that fills a task stack from a factory, processes one popped task per
 * pass through the subclass's process(), and sleeps when it is paused or out of work. Control
 * methods such as pause, unpause, wake, nudge, add and finish change shared flags under the
 * object's lock and call notifyAll to end a sleep early. With a factory schedule, a sleep ends at
 * the next slot from calculateNextRunTime; without one, only a notify or an interrupt ends it.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerCallback;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerSchedule;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.util.EmptyUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public abstract class AbstractSynchronizer extends Thread implements
		ISynchronizer {

	private static Logger logger = Logger
			.getLogger(AbstractSynchronizer.class);

	private boolean running = false;
	/**
	 * While this is set, tasks are neither verified nor popped, and the loop sleeps.
	 */
	private volatile boolean paused = false;
	/**
	 * Set by unpause() and nudge(); the next pass then skips reloading from the factory and clears
	 * the flag.
	 */
	private volatile boolean unpaused = false;
	private volatile boolean processing = false;
	/**
	 * Stays false if init throws; passes then skip loading and verifying, log a warning and sleep
	 * with no timeout, though tasks given to add() are still processed.
	 */
	private boolean factoryOK = false;
	/**
	 * Reset at the start of each pass, so it reflects only the latest one.
	 */
	private boolean hasErrors = false;
	/**
	 * On the first pass, an empty stack is loaded from the factory only when runOnStart is set.
	 */
	private boolean firstRun = true;
	private boolean runOnStart = false;
	private ISynchronizerTask currentTask;
	/**
	 * Used as a stack, so the task added or loaded last runs first; verifyTasks may replace it
	 * with a new one.
	 */
	private Stack<ISynchronizerTask> tasks;
	private ISynchronizerCallback callback;
	private ISynchronizerFactory factory;
	private long nextRunTime = -1;
	private long lastRunTime = -1;
	private volatile String currentMessage = "Stopped";

	public AbstractSynchronizer() {
		this.tasks = new Stack<ISynchronizerTask>();
	}

	public void run() {

		logger.info("Starting " + this.getClass().getSimpleName());
		setCurrentMessage("Starting");
		this.setName(this.getClass().getSimpleName());

		// Init the task factory
		if (factory != null) {
			try {
				if (!factory.isInitialised()) {
					factory.init();
				}
				factoryOK = true;
			} catch (Throwable t) {
				ErrorHandler.handleError(t,
						"Failed to initialise synchronizer factory ["
								+ factory.getClass() + "]");
			}
		}

		while (running) {
			hasErrors = false;

			if (factory != null && factoryOK) {
				// Factory is available
				if (tasks.isEmpty()) {
					// Task stack is empty
					if (!unpaused && (!firstRun || runOnStart)) {
						// Don't refresh tasks if the synchronizer has been
						// awaken from a sleep
						try {
							Collection<ISynchronizerTask> fTasks = factory
									.getTasks();
							if (fTasks != null) {
								tasks.addAll(fTasks);
							}
						} catch (Exception ex) {
							ErrorHandler.handleError(ex,
									"Failed to locate synchronizer tasks");
						}
					}
				} else {
					// Task stack has items
					if (!paused) {
						// Only verify tasks if the synchronizer is not paused
						try {
							logger.info("Verifying tasks in ["
									+ getClass().getSimpleName() + "]");
							int startSize = tasks.size();
							// Runs on each pass that is not paused while tasks remain, so the
							// stack is rechecked before every pop.
							tasks = factory.verifyTasks(tasks);
							int endSize = tasks.size();
							if (startSize > endSize) {
								logger.info("Task verification in ["
										+ getClass().getSimpleName()
										+ "] yielded ["
										+ (startSize - endSize)
										+ "] fewer tasks");
							}
						} catch (Exception ex) {
							ErrorHandler.handleError(ex,
									"Failed to verify synchronizer tasks");
						}
					}
				}
			} else {
				logger.warn("Task factory in ["
						+ this.getClass().getSimpleName()
						+ "] was not found or not initialised");
			}

			// Reset tasks refresh state
			unpaused = false;
			firstRun = false;

			// Start processing tasks
			if (!paused && !tasks.isEmpty()) {
				// Get the top of the stack and run the task
				processing = true;

				// Each task gets its own session, closed in finally; the session stays null when
				// isSessionSynchronizer is false.
				Session session = null;
				try {

					if (isSessionSynchronizer()) {
						DBService dbservice = ServiceLocator
								.locate(DBService.class);
						session = dbservice.openSession();
					}

					// One task is processed per pass; with tasks left and no pause, the loop skips
					// the sleep and takes the next one.
					currentTask = tasks.pop();

					// Notify callback
					if (callback != null) {
						callback.onTaskStart(this, currentTask);
					}

					// Process task
					process(currentTask, session);

					// Push the task back on the stack if the synchronizer is
					// currently paused
					if (paused) {
						// A pause that arrives during processing returns the task to the top of
						// the stack and skips onTaskEnd.
						tasks.push(currentTask);
					} else {
						if (callback != null) {
							callback.onTaskEnd(this, currentTask);
						}
					}

					currentTask = null;

				} catch (Throwable ex) {
					// A failed task is not pushed back, and currentTask keeps pointing at it until
					// the next pop.
					hasErrors = true;
					ErrorHandler.handleError(ex,
							"Failure while processing synchronizer task");
				} finally {
					if (isSessionSynchronizer()) {
						DBService.closeSession(session);
					}
				}
			} else {
				processing = false;
			}

			// Update last run time
			lastRunTime = System.currentTimeMillis();

			// Nap time
			if (running) {
				// Checking and waiting under the lock that add(), wake() and finish() also take
				// keeps a notify sent after the check from being missed.
				synchronized (this) {
					if ((paused || isBackOff() || tasks.isEmpty()) && running) {
						// Synchronizing has no tasks (or is paused) so go to
						// sleep
						processing = false;

						try {
							setCurrentMessage("Idle");
							if (factoryOK && factory != null
									&& factory.getSchedule() != null) {
								// Have a scheduling factory so nap until
								// scheduled time
								nextRunTime = this.calculateNextRunTime();
								// Example: a slot 5000 ms ahead gives wait(5000); a slot already
								// past gives 1 ms, because wait(0) would block until notified.
								long interval = calculateWaitTime(nextRunTime);
								wait(interval);
							} else {
								// No schedule so there is no predictable next
								// run time.
								nextRunTime = -1;
								// Only a notify from add(), wake(), unpause(), nudge() or
								// finish(), or an interrupt, ends this wait.
								wait();
							}
						} catch (InterruptedException ex) {
							// Skip it and carry on..
							logger.info(this.getClass().getSimpleName()
									+ " was interrupted");
						}
					}
				}
			}
		}

		setCurrentMessage("Stopped");

		logger.info(this.getClass().getSimpleName() + " Stopped");
	}

	protected abstract void process(ISynchronizerTask task, Session session)
			throws Exception;

	/**
	 * Marks the synchronizer running before the thread starts, so a status read or a second start
	 * right after this call sees it running, and a finish before run() begins is kept.
	 */
	@Override
	public synchronized void start() {
		running = true;
		super.start();
	}

	@Override
	public synchronized boolean isRunning() {
		return running;
	}

	@Override
	public synchronized boolean isPaused() {
		return paused;
	}

	@Override
	public synchronized boolean isProcessing() {
		if (processing && running) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void pause() {
		paused = true;
	}

	@Override
	public synchronized void unpause() {
		this.unpaused = true;
		this.paused = false;
		this.notifyAll();
	}

	@Override
	public synchronized void finish() {
		logger.info("Stopping " + this.getClass().getSimpleName());
		// The loop checks the flag only between passes, so a task in progress is not cut short by
		// it.
		running = false;
		this.notifyAll();
	}

	@Override
	public long getNextRunTime() {
		return this.nextRunTime;
	}

	@Override
	public long getLastRunTime() {
		return this.lastRunTime;
	}

	@Override
	public void waitForFinish(long timeout) {
		try {
			logger.info("Waiting for " + getClass().getSimpleName()
					+ " to finish...");
			if (isAlive()) {
				join(timeout);
				if (isAlive()) {
					logger.warn("Synchronizer ["
							+ getClass().getSimpleName()
							+ "] did not finish within the timeout ["
							+ timeout + "]");
					// The interrupt cuts a sleep in run() short; the loop then ends only if
					// running was already cleared, for example by finish().
					this.interrupt();
				}
			}
		} catch (InterruptedException ex) {
			// Nothing
		}
	}

	@Override
	public long waitForPause(long timeout) {
		long waitTime = 0;
		try {
			logger.info("Waiting for " + this.getClass().getSimpleName()
					+ " to pause...");
			// This method only waits, and pause() sets the flag. It polls every 100 ms, with 0
			// meaning no limit: a timeout of 250 checks at 0, 100 and 200 ms and stops with
			// waitTime 300.
			while ((waitTime < timeout || timeout == 0) && isProcessing()) {
				Thread.sleep(100);
				waitTime += 100;
			}
			logger.info(getClass().getSimpleName() + " paused");

			if (isProcessing()) {
				throw new RuntimeException("Timeout waiting for ["
						+ this.getClass().getSimpleName() + "] to pause");
			}
		} catch (InterruptedException ex) {
			// Nothing
		}
		return waitTime;
	}

	@Override
	public synchronized void add(ISynchronizerTask task) {
		// The task is pushed on top, so it runs before tasks already queued; while paused, it
		// waits without waking the thread.
		tasks.add(task);

		// Wake the synchronizer unless it is paused
		if (!paused) {
			this.notifyAll();
		}
	}

	@Override
	public synchronized void add(Collection<ISynchronizerTask> tasks) {
		if (!EmptyUtil.isEmpty(tasks)) {
			this.tasks.addAll(tasks);

			// Wake the synchronizer unless it is paused
			if (!paused) {
				this.notifyAll();
			}
		}
	}

	@Override
	public synchronized void wake() {
		// Unlike unpause(), this leaves unpaused clear, so an empty stack can be reloaded from the
		// factory on the next pass.
		this.paused = false;
		this.notifyAll();
	}

	@Override
	public synchronized void nudge() {
		// Wakes the thread without clearing paused and suppresses the factory reload on the next
		// pass.
		this.unpaused = true;
		this.notifyAll();
	}

	public ISynchronizerCallback getCallback() {
		return this.callback;
	}

	@Override
	public void setCallback(ISynchronizerCallback callback) {
		this.callback = callback;
	}

	@Override
	public ISynchronizerFactory getFactory() {
		return this.factory;
	}

	@Override
	public void setFactory(ISynchronizerFactory factory) {
		this.factory = factory;
	}

	@Override
	public boolean hasErrors() {
		return this.hasErrors;
	}

	public boolean isRunOnStart() {
		return runOnStart;
	}

	public void setRunOnStart(boolean runOnStart) {
		this.runOnStart = runOnStart;
	}

	/**
	 * Returning true sends the loop to sleep after each task even when tasks remain; subclasses
	 * can override this.
	 */
	public boolean isBackOff() {
		return false;
	}

	public ISynchronizerTask getCurrentTask() {
		return currentTask;
	}

	protected long calculateWaitTime(long nextRun) {
		if (nextRun > 0) {
			long now = System.currentTimeMillis();
			return nextRun > now ? (nextRun - now) : 1;
		}
		return 0;
	}

	public long calculateNextRunTime() {

		ISynchronizerSchedule schedule = factory.getSchedule();
		long interval = schedule.getSynchronizeInterval();
		Date then = schedule.getStartTime();
		long nextRunTime = -1;
		long lastRunTime = this.getLastRunTime();
		long nowtime = System.currentTimeMillis();

		// Steps from the schedule start in whole intervals to the first slot not before the last
		// run. Example: start 0, interval 3600000 and last run 9000000 step through 3600000 and
		// 7200000 to 10800000.
		if (interval > 0) {
			Calendar nowCal = Calendar.getInstance();
			Calendar thenCal = Calendar.getInstance();
			nowCal.setTimeInMillis(nowtime);
			thenCal.setTime(then);

			long futureStart = then.getTime();
			while (futureStart < lastRunTime) {
				futureStart += interval;
			}
			nextRunTime = futureStart;
		} else {
			// A result of -1 makes calculateWaitTime return 0, so the thread waits until notified.
			nextRunTime = -1;
		}
		return nextRunTime;
	}

	@Override
	public String getCurrentMessage() {
		return currentMessage;
	}

	@Override
	public void setCurrentMessage(String currentMessage) {
		logger.info("Setting current message to : [" + currentMessage + "]");
		this.currentMessage = currentMessage;
	}

	/**
	 * Returning false makes run() pass a null session to process().
	 */
	protected boolean isSessionSynchronizer() {
		return true;
	}
}
