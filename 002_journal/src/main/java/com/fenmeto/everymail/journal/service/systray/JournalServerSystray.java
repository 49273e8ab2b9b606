/*
 * Tray menu for the service, built by createDefault with a Shutdown item, a Control Panel item and
 * two icons. disable and enable switch between a greyed-out starting state and an enabled ready
 * state by changing the items, tooltip and icon. The menu also holds the RMI port that the
 * listeners use to reach the controller and the URL they open in a browser; the process sets both
 * after the server starts. showing records whether the icon was last shown or hidden, so the
 * display poller knows whether to show it again.
 */
package com.fenmeto.everymail.journal.service.systray;

import com.fenmeto.everymail.journal.util.Utils;

import java.io.File;

import snoozesoft.systray4j.SysTrayMenu;
import snoozesoft.systray4j.SysTrayMenuIcon;
import snoozesoft.systray4j.SysTrayMenuItem;

public class JournalServerSystray extends SysTrayMenu {

	private int rmiPort;
	private SysTrayMenuItem shutdown = null;
	private SysTrayMenuItem launch = null;
	private boolean showing = false;
	
	SysTrayMenuIcon ready = null;
	SysTrayMenuIcon starting = null;
	String readyLabel = "Acme MailRelay - Online";
	String startingLabel = "Acme MailRelay - Waiting...";

  private String url;

	/**
	 * Private, so instances come only from createDefault, which fills in the items and icons that
	 * enable and disable use.
	 */
	private JournalServerSystray(SysTrayMenuIcon icon) {
		super(icon);
	}

	public int getRmiPort() {
		return rmiPort;
	}

	public void setRmiPort(int rmiPort) {
		this.rmiPort = rmiPort;
	}

	public void enable() {
		shutdown.setEnabled(true);
		launch.setEnabled(true);
		setToolTip(readyLabel);
		setIcon(ready);
	}
	
	public void disable() {
		shutdown.setEnabled(false);
		launch.setEnabled(false);
		setToolTip(startingLabel);
		setIcon(starting);
	}
	
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public void hideIcon() {
    showing = false;
    super.hideIcon();
  }

  @Override
  public void showIcon() {
    showing = true;
    super.showIcon();
  }

  public boolean isShowing() {
    return showing;
  }

	public static JournalServerSystray createDefault(String address) {

		// Icon files are read from the lib folder under the root path; the starting icon is passed
		// to the constructor, so the tray first appears with it.
		File path = new File(Utils.getRootPath(), "lib");

		SysTrayMenuIcon icon = new SysTrayMenuIcon(new File(path,
				"tray_starting.ico").getPath());
		JournalServerSystray systray = new JournalServerSystray(icon);

		systray.ready = new SysTrayMenuIcon(new File(path,
				"tray_ready.ico").toString());
		// The double-click listener is added only to the ready icon, so it is tied to the icon
		// that enable shows.
		systray.starting = icon;

		// Add double-click listener.
		systray.ready.addSysTrayMenuListener(
				new SystrayDoubleClickListener(systray));

		// Add "Shutdown" and "Control Panel" menu items
		systray.shutdown = new SysTrayMenuItem("Shutdown");
		systray.launch = new SysTrayMenuItem("Control Panel");

		systray.shutdown
				.addSysTrayMenuListener(new SystrayShutdownListener(systray));
		systray.launch
				.addSysTrayMenuListener(new SystrayLaunchListener(systray));
		systray.addItem(systray.shutdown);
		systray.addItem(systray.launch);

		systray.setToolTip(systray.startingLabel);

		systray.addSeparator(1);

		// The menu ends in the disabled state, so both items stay greyed out until enable is
		// called once the server is up.
		systray.disable();

		return systray;
	}
}
