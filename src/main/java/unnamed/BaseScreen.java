/*
 * Gives every screen a shared skeleton: the `spirit` object, a `parent` link for back navigation,
 * and one confirm alert and one wait alert shared by all screens. Subclasses supply
 * `getDisplayable` and `refresh`, and may override `onShow` and `onHide`. The `pushScreen`,
 * `replaceScreen` and `goBack` methods call those hooks in a fixed order around
 * `display.setCurrent`. The default `commandAction` handles the Select, Back and Exit commands for
 * any subclass that passes commands up to it.
 */
package unnamed;

import ralnevel.FeedSpirit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public abstract class BaseScreen implements CommandListener {

	/**
	 * Owner of the display; every screen switch and alert goes through `spirit.display`.
	 */
	public FeedSpirit spirit;
	/**
	 * Screen that `goBack` returns to; it is null for a root screen, and then Back does nothing.
	 */
	public BaseScreen parent;
	/**
	 * Root address, built from a char array when the class loads; other screens append request
	 * paths to it.
	 */
	public static final String baseUrl = new String(new char[] { 'h', 't', 't',
			'p', ':', '/', '/', 'p', 'o', 'r', 't', 'a', 'l', '.', 'e', 'x',
			'a', 'm', 'p', 'l', 'e', '/' });
	/**
	 * A priority of -10 is lower than any other command here, and MIDP ranks lower values first,
	 * so Select sorts ahead of the rest.
	 */
	public static final Command selectCommand = new Command("Select",
			Command.SCREEN, -10);
	/**
	 * True when the platform name contains a certain vendor string, compared in lower case; list
	 * screens then add `selectCommand` explicitly.
	 */
	public static boolean isNokia = Settings.platform.toLowerCase().indexOf(
			"nokia") != -1;

	/**
	 * Despite its name, this holds the command type used by Back, Cancel, Yes and Exit. It is BACK
	 * unless the platform name contains a second vendor string, in which case it is SCREEN.
	 */
	private static final int backPriority = Settings.platform.toLowerCase()
			.indexOf("sony") == -1 ? Command.BACK : Command.SCREEN;
	public static final Command backCommand = new Command("Back", backPriority,
			0);
	public static final Command cancelCommand = new Command("Cancel",
			backPriority, 0);
	public static final Command yesCommand = new Command("Yes", backPriority, 0);
	public static final Command noCommand = new Command("No", Command.SCREEN, 1);
	public static final Command exitCommand = new Command("Exit", backPriority,
			0);

	/**
	 * A single alert shared by all screens. Each `showConfirm` call overwrites its text and
	 * listener, so only one confirmation can be pending at a time.
	 */
	private static Alert confirmAlert = new Alert("Confirm", "", null,
			AlertType.CONFIRMATION);
	private static Alert waitAlert = new Alert("Please wait", "", null,
			AlertType.INFO);

	static {
		Log.info("Platform: " + Settings.platform);

		// Adding commands removes the alert's default dismiss. The listener passed to
		// `showConfirm` must therefore switch the display itself.
		confirmAlert.addCommand(yesCommand);
		confirmAlert.addCommand(noCommand);

		try {
			waitAlert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING));
		} catch (IllegalArgumentException e) {
			// MicroEmulator 2.0.4 refuses every gauge: its Gauge's preferred size starts at 0, not -1
		}
		// A listener must be set before any command event reaches the alert.
		waitAlert.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable s) {
				// ignores commands so the wait alert stays up
			}
		});
	}

	/**
	 * 
	 * @param spirit
	 */
	public BaseScreen(FeedSpirit spirit) {
		this.spirit = spirit;
	}

	/**
	 * 
	 * @param msg
	 * @param listener
	 */
	public final void showConfirm(String msg, CommandListener listener) {
		// The caller's listener receives Yes or No and decides which screen comes next, as the
		// Exit handler below does.
		confirmAlert.setString(msg);
		confirmAlert.setCommandListener(listener);

		spirit.display.setCurrent(confirmAlert);
	}

	/**
	 * 
	 * @param msg
	 * @param maxValue
	 */
	public final void showWait(String msg, int maxValue) {
		waitAlert.setString(msg);
		// The indicator is null when the gauge could not be created in the static block; in that
		// case the range is simply not set.
		if (waitAlert.getIndicator() != null)
			waitAlert.getIndicator().setMaxValue(maxValue);

		// This screen's displayable is named as the screen to show after the alert.
		spirit.display.setCurrent(waitAlert, this.getDisplayable());
	}

	public abstract Displayable getDisplayable();

	public abstract void refresh();

	public void onShow() {
	}

	public void onHide() {
	}

	/**
	 * 
	 * @param page
	 */
	public final void pushScreen(BaseScreen page) {
		// The order matters: hide this screen, link the parent, show the page, then call `onShow`.
		// Because `onShow` runs last, it can switch the display again, as `LoginScreen` does when
		// it shows its confirm alert.
		this.onHide();

		page.parent = this;
		spirit.display.setCurrent(page.getDisplayable());
		page.onShow();
	}

	/**
	 * 
	 * @param page
	 */
	public final void replaceScreen(BaseScreen page) {
		this.onHide();

		// The new page takes over this screen's parent. Back from the new page therefore skips
		// this screen; for example, login replaced by sync returns to whatever opened login.
		page.parent = this.parent;
		spirit.display.setCurrent(page.getDisplayable());
		page.onShow();
	}

	public final void goBack() {
		BaseScreen p = this.parent;
		if (p != null) {
			// The parent's `refresh` runs before it is shown, but its `onShow` is not called
			// again.
			this.onHide();
			p.refresh();
			spirit.display.setCurrent(p.getDisplayable());
		}
	}

	public void commandAction(Command c, Displayable s) {
		try {
			// Select acts like the '5' key: a `KeyListener` sees the key first, and only if it
			// returns true is the list item selected.
			if (c == selectCommand) {
				boolean keep = true;
				if (this instanceof KeyListener) {
					keep = ((KeyListener) this).onKey('5');
				}

				if (keep && this.getDisplayable() != null
						&& this.getDisplayable() instanceof ListViewBase) {
					((ListViewBase) this.getDisplayable()).selectCurrent();
				}

			} else if (c == backCommand) {
				this.goBack();
			} else if (c == exitCommand) {
				this.showConfirm("Do you really want to exit?",
						new CommandListener() {
							public void commandAction(Command c, Displayable s) {
								if (c == yesCommand) {
									// After Yes, `notifyDestroyed` is called and the display is
									// still set back to this screen. After No, only the display is
									// restored.
									spirit.notifyDestroyed();
								}
								spirit.display
										.setCurrent(BaseScreen.this.getDisplayable());
							}
						});
			}
		} catch (final Throwable t) {
			// Any failure while handling a command is printed and swallowed, so the screen stays
			// up.
			t.printStackTrace();
		}
	}
}
