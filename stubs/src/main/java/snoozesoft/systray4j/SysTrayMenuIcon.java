/*
 * Stand-in for the Windows tray library systray4j (not on Maven Central, and a native library):
 * only the members the launcher calls. It shows nothing; the calls only keep its state.
 */
package snoozesoft.systray4j;

import java.util.ArrayList;
import java.util.List;

/** A tray icon read from an .ico file. */
public class SysTrayMenuIcon {

	private final String fileName;

	private final List<SysTrayMenuListener> listeners = new ArrayList<SysTrayMenuListener>();

	public SysTrayMenuIcon(String fileName) {
		this.fileName = fileName;
	}

	public void addSysTrayMenuListener(SysTrayMenuListener listener) {
		listeners.add(listener);
	}

	public String toString() {
		return fileName;
	}
}
