/*
 * Stand-in for the Windows tray library systray4j (not on Maven Central, and a native library):
 * only the members the launcher calls. It shows nothing and keeps nothing: the calls do nothing.
 */
package snoozesoft.systray4j;

/** An entry of the tray menu. */
public class SysTrayMenuItem {

	public SysTrayMenuItem(String label) {
	}

	public void setEnabled(boolean enabled) {
	}

	public void addSysTrayMenuListener(SysTrayMenuListener listener) {
	}
}
