/*
 * Background thread that, every waitTime milliseconds (5000 by default), shows the tray icon again
 * if it is meant to be showing and polling is not paused. finish ends the loop and wakes the
 * thread; pause and unpause let a restart suspend the re-showing.
 */
package com.fenmeto.everymail.journal.service.systray;

import org.apache.log4j.Logger;

public class SystrayDisplayPoller extends Thread {
  private JournalServerSystray tray;
  private volatile boolean running = true;
  private boolean paused = false;
  private long waitTime = 5 * 1000;
  private Logger logger = Logger.getLogger(SystrayDisplayPoller.class);

  public SystrayDisplayPoller(String name, JournalServerSystray tray) {
    super(name);
    this.tray = tray;
  }

  public void run() {
    logger.info("SysTray Poller starting...");
    while (running) {
      if (!paused) {
        if (tray.isShowing()) {
          tray.showIcon();
        }
      }

      // running is checked again under the same lock finish takes, so a finish that lands after
      // the loop test is not missed: either the wait is skipped or finish's notifyAll wakes it.
      synchronized (this) {
        if (running) {
          try {
            wait(waitTime);
          } catch (InterruptedException e) {
            // ignore.
          }
        }
      }
    }
    logger.info("SysTray Poller stopped.");
  }

  public synchronized void finish() {
    running = false;
    notifyAll();
  }

  public synchronized void pause() {
    this.paused = true;
  }

  public synchronized void unpause() {
    this.paused = false;
  }

  public long getWaitTime() {
    return waitTime;
  }

  public void setWaitTime(long waitTime) {
    this.waitTime = waitTime;
  }

}
