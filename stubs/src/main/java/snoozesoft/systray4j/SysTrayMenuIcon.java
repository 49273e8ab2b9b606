/*
 * Stand-in for the Windows tray library systray4j (not on Maven Central, and a native library):
 * only the members the launcher calls. It shows nothing and keeps nothing: the calls do nothing.
 */
package snoozesoft.systray4j;

/** A tray icon read from an .ico file. */
public class SysTrayMenuIcon {

	public SysTrayMenuIcon(String fileName) {
	}

	public void addSysTrayMenuListener(SysTrayMenuListener listener) {
	}
}
