/*
 * Stand-in for the Windows tray library systray4j (not on Maven Central, and a native library):
 * only the members the launcher calls. It shows nothing and keeps nothing: the calls do nothing.
 */
package snoozesoft.systray4j;

/** The tray menu with its icon. */
public class SysTrayMenu {

	public SysTrayMenu(SysTrayMenuIcon icon) {
	}

	public void setToolTip(String toolTip) {
	}

	public void setIcon(SysTrayMenuIcon icon) {
	}

	public void addItem(SysTrayMenuItem item) {
	}

	public void addSeparator(int index) {
	}

	public void showIcon() {
	}

	public void hideIcon() {
	}

	/** Releases the native tray; the stand-in holds none. */
	public static void dispose() {
	}
}
