/*
 * Stand-in for the Windows tray library systray4j (not on Maven Central, and a native library):
 * only the members the launcher calls. It shows nothing; the calls only keep its state.
 */
package snoozesoft.systray4j;

import java.util.ArrayList;
import java.util.List;

/** The tray menu with its icon; a null entry of the items stands for a separator. */
public class SysTrayMenu {

	private SysTrayMenuIcon icon;

	private String toolTip;

	private boolean visible;

	private final List<SysTrayMenuItem> items = new ArrayList<SysTrayMenuItem>();

	public SysTrayMenu(SysTrayMenuIcon icon) {
		this.icon = icon;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public void setIcon(SysTrayMenuIcon icon) {
		this.icon = icon;
	}

	public void addItem(SysTrayMenuItem item) {
		items.add(item);
	}

	public void addSeparator(int index) {
		items.add(Math.min(Math.max(index, 0), items.size()), null);
	}

	public void showIcon() {
		visible = true;
	}

	public void hideIcon() {
		visible = false;
	}

	/** Releases the native tray; the stand-in holds none. */
	public static void dispose() {
	}
}
