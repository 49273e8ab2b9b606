/*
 * Stand-in for the Windows tray library systray4j (not on Maven Central, and a native library):
 * only the members the launcher calls. It shows nothing and keeps nothing: the calls do nothing.
 */
package snoozesoft.systray4j;

import java.util.EventObject;

/** A tray event; its source is the icon or item. */
public class SysTrayMenuEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SysTrayMenuEvent(Object source) {
		super(source);
	}
}
