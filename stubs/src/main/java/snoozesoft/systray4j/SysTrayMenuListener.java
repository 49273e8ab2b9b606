/*
 * Stand-in for the Windows tray library systray4j (not on Maven Central, and a native library):
 * only the members the launcher calls. It shows nothing and keeps nothing: the calls do nothing.
 */
package snoozesoft.systray4j;

import java.util.EventListener;

/** Receives the tray's menu and icon events. */
public interface SysTrayMenuListener extends EventListener {

	void menuItemSelected(SysTrayMenuEvent e);

	void iconLeftClicked(SysTrayMenuEvent e);

	void iconLeftDoubleClicked(SysTrayMenuEvent e);
}
