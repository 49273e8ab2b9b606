/*
 * Stand-in for the Windows tray library systray4j (not on Maven Central, and a native library):
 * only the members the launcher calls. It shows nothing; the calls only keep its state.
 */
package snoozesoft.systray4j;

import java.util.ArrayList;
import java.util.List;

/** An entry of the tray menu. */
public class SysTrayMenuItem {

	private final String label;

	private boolean enabled = true;

	private final List<SysTrayMenuListener> listeners = new ArrayList<SysTrayMenuListener>();

	public SysTrayMenuItem(String label) {
		this.label = label;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addSysTrayMenuListener(SysTrayMenuListener listener) {
		listeners.add(listener);
	}

	public String toString() {
		return label + (enabled ? "" : " (disabled)");
	}
}
