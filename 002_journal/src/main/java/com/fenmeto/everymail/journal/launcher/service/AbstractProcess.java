/*
 * Runs the service's lifecycle: start registers this instance with ProcessHandle, binds an RMI
 * controller in a registry that listens only on loopback, and starts an embedded Jetty server on
 * the service port. Subclasses choose through win32() whether a tray icon and its display poller
 * are also created and driven. start, stop and restart are synchronized on this instance, so they
 * never overlap. restart reuses the Jetty object built in start, so the web server comes back only
 * if start got that far.
 */
package com.fenmeto.everymail.journal.launcher.service;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.interfaces.IProcess;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.service.ProcessController;
import com.fenmeto.everymail.journal.service.ProcessHandle;
import com.fenmeto.everymail.journal.service.systray.JournalServerSystray;
import com.fenmeto.everymail.journal.service.systray.SystrayDisplayPoller;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.web.jetty.EmbeddedJetty;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;

import org.apache.log4j.Logger;

import snoozesoft.systray4j.SysTrayMenu;

public abstract class AbstractProcess implements IProcess {

	/**
	 * Arguments given to start, returned by getArgs; null until start runs.
	 */
	private String[] args;

	private final Logger logger = Logger.getLogger(AbstractProcess.class);
	private ProcessController remoteController;
	private Registry registry;
	private JournalServerSystray systray;
	private SystrayDisplayPoller poller;
	private EmbeddedJetty jetty;
	private boolean stopped = false;
	private boolean started = false;

	public AbstractProcess() {
		super();
	}

	public synchronized void start(String[] start_args) throws Exception {
		// started is set before any step that can throw, so isStarted reports true even after a
		// failed start.
		started = true;
		this.args = start_args;
		ProcessHandle.getInstance().setProcess(this);
		ServiceSettings settings = ApplicationProperties.getInstance()
				.getSettings();

		// On Win32 the native library path is set before the tray is built, and the icon is shown
		// at once in its disabled starting state.
		if (win32()) {
			String libPath = Utils.getLibPath();
			Utils.setLibraryPath(libPath);

			systray = JournalServerSystray
					.createDefault(InetAddress.getLocalHost().getHostAddress()
							+ ":" + settings.getServicePort());
			systray.showIcon();
		}

		// Register the remote control interface.
		logger.info("Creating remote control for service");
		// The controller is created only once per instance and is then reused.
		if (remoteController == null) {
			remoteController = new ProcessController(this);
		}
		logger.info("Binding remote controller ["
				+ remoteController.getClass().getName() + "] to port ["
				+ settings.getRemotePort() + "]");
		// The custom server factory binds the registry to the loopback address, and the null
		// client factory leaves clients on default sockets. The controller is bound under its
		// class name, which is the name Stop and the tray listeners look up; rebind replaces any
		// earlier binding under that name.
		registry = LocateRegistry.createRegistry(settings.getRemotePort(),
				null, loopbackSocketFactory());
		registry.rebind(remoteController.getClass().getName(), remoteController);

		jetty = new EmbeddedJetty();

		// Jetty binds to this host's resolved address rather than to every interface, and its
		// server and context setup come from the two files under conf.
		jetty.setPort(settings.getServicePort());
		jetty.setHost(InetAddress.getLocalHost().getHostAddress());
		jetty.setJettyConfigPath("conf/jetty.xml");
		jetty.setContextConfigPath("conf/context.xml");
		jetty.start();

		// The tray switches to its ready state only after Jetty has started, so its menu stays
		// disabled while the server comes up; the poller then starts re-showing the icon.
		if (win32()) {
			systray.setRmiPort(settings.getRemotePort());
			systray.setUrl("http://" + InetAddress.getLocalHost().getHostAddress() + ":" + settings.getServicePort());
			systray.enable();
			poller = new SystrayDisplayPoller("SysTray Poller", systray);
			poller.start();
		}
	}

	public synchronized void stop() throws Exception {
		// Each teardown step runs in a finally of the one before it, so a failure does not skip
		// later steps: disable the tray, finish the poller, shut down services, stop Jetty,
		// dispose the tray menu. If several steps throw, the exception from the last one to fail
		// is the one that propagates.
		stopped = true;
		try {
			// The tray only exists on Win32.
			if (systray != null) {
				systray.disable();
			}
		} finally {
		  try {
        if (poller != null) {
          poller.finish();
        }
		  } finally {

        try {
          ServiceLocator.shutdown();
        } finally {
          try {
            jetty.stop();
          } finally {
            SysTrayMenu.dispose();
          }
        }

		  }
		}
	}

	public synchronized void restart() throws Exception {
	  // Pausing the poller keeps it from re-showing the icon while the server cycles; the finally
	  // unpauses it even if the restart fails.
	  try {
      if (poller != null) {
        poller.pause();
      }

      if (jetty != null) {
        logger.info("Controller Restarting Embedded Tomcat");

        // The service port is read again and applied to the tray URL and to Jetty before the stop
        // and start, so a port the settings now report is used when Jetty comes back.
        ServiceSettings settings = ApplicationProperties.getInstance()
            .getSettings();
        if (systray != null) {
          systray.setUrl("http://" + InetAddress.getLocalHost().getHostAddress() + ":" + settings.getServicePort());
        }
        jetty.setPort(settings.getServicePort());

        // Jetty is stopped before the services unload and started only afterwards, so the web
        // server stays down while they are shut down.
        jetty.stop();

        logger.info("Unloading services...");
        ServiceLocator.shutdown();

        // now start it back up.
        jetty.start();
      } else {
        // With no Jetty, because start never reached it, restart only unloads the services.
        ServiceLocator.shutdown();
      }
    } finally {
      if (poller != null) {
        poller.unpause();
      }
    }
	}

	/**
	 * Each server socket binds to the loopback address with backlog 0, which ServerSocket treats
	 * as its default backlog.
	 */
	private static RMIServerSocketFactory loopbackSocketFactory() {
		return new RMIServerSocketFactory() {
			public ServerSocket createServerSocket(int port) throws IOException {
				return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
			}
		};
	}

	/**
	 * True makes start create and enable the tray icon and its poller; restart and stop act on
	 * these only when they exist.
	 */
	public abstract boolean win32();

	public String[] getArgs() {
		return args;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isStopped() {
		return stopped;
	}
}
