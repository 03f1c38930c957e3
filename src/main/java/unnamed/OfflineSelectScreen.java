/*
 * Lets the user mark which feeds are kept for offline reading. The check list mirrors
 * `registry.feeds` in order, and every change writes `feed.offline` on the shared `Feed` objects
 * immediately. `originalSelection` keeps each touched feed's first value, so Cancel can restore it
 * and Save can tell whether anything changed. `onShow` must run before any command, because it
 * sets both `registry` and `originalSelection`.
 */
package unnamed;

import ralnevel.FeedSpirit;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

public final class OfflineSelectScreen extends BaseScreen implements
		KeyListener {

	/**
	 * The list receives the key events, and this screen receives its commands (both wired in the
	 * constructor).
	 */
	public CheckList selectionList = new CheckList((byte) 2);
	private FeedRegistry registry;
	/**
	 * Maps a `Feed` to its `offline` value from before this visit; it is created anew in each
	 * `onShow`.
	 */
	private Hashtable originalSelection;

	public static final Command saveCommand = new Command("Save", Command.SCREEN,
			10);
	public static final Command invertCommand = new Command("Invert All",
			Command.SCREEN, 11);
	public static final Command selectAllCommand = new Command("Select All",
			Command.SCREEN, 12);
	public static final Command unselectAllCommand = new Command(
			"Unselect All", Command.SCREEN, 13);

	/**
	 * 
	 * @param spirit
	 */
	public OfflineSelectScreen(FeedSpirit spirit) {
		super(spirit);

		this.selectionList.setTicker(new Ticker(
				"Please select the feeds for offline reading. They'll be persisted even the power is turned off."));
		this.selectionList.addCommand(cancelCommand);
		this.selectionList.addCommand(saveCommand);
		this.selectionList.addCommand(selectAllCommand);
		this.selectionList.addCommand(unselectAllCommand);
		this.selectionList.addCommand(invertCommand);
		if (isNokia) {
			this.selectionList.addCommand(selectCommand);
		}
		this.selectionList.setCommandListener(this);
		this.selectionList.keyListener = this;
	}

	public Displayable getDisplayable() {
		return selectionList;
	}

	/**
	 * Because `refresh` adds rows in the same order as `registry.feeds`, the current list index is
	 * also the feed's index in the registry.
	 */
	public boolean onKey(char key) {
		if (key == '5') {
			Feed feed = (Feed) registry.feeds.elementAt(selectionList
					.getCurrentIndex());
			remember(feed);
			feed.offline = !feed.offline;
		}

		// Returning true lets the base class go on to select the current list item.
		return true;
	}

	public void commandAction(Command c, Displayable s) {
		try {
			if (c == cancelCommand) {
				// Puts back every remembered value, then empties the map, so a later Cancel or
				// Save finds no pending changes.
				if (originalSelection.size() > 0) {
					for (Enumeration e = originalSelection.keys(); e
							.hasMoreElements();) {
						Feed feed = (Feed) e.nextElement();
						feed.offline = ((Boolean) originalSelection
								.get(feed)).booleanValue();
					}
					originalSelection.clear();
				}

				this.goBack();
			} else if (c == saveCommand) {
				// An empty map means nothing was touched, so the screen just goes back without
				// saving. A feed toggled twice still counts as changed.
				if (originalSelection.size() > 0) {
					this
							.showConfirm(
									"The number of feeds can be stored on device may vary. "
											+ "Some feeds may not be persisted if you set too many to offline.\n"
											+ "Are you sure to continue with your current selection?",
									new CommandListener() {
										public void commandAction(Command c,
												Displayable s) {
											if (c == yesCommand) {
												// Clearing the map first makes the current choices
												// the new baseline before the save runs on the task
												// queue.
												originalSelection.clear();
												TaskRunner
														.enqueue(new Runnable() {
															public void run() {
																FeedStore
																		.saveAllFeeds(
																				registry,
																				false);
																// Called from the queued task after all feeds are
																// saved.
																goBack();
															}
														});
											} else {
												// On No, the edited choices stay on the feeds and
												// the list is shown again.
												spirit.display
														.setCurrent(selectionList);
											}
										}
									});
				} else {
					this.goBack();
				}
			} else if (c == selectAllCommand) {
				for (int i = 0; i < registry.feeds.size(); i++) {
					Feed feed = (Feed) registry.feeds.elementAt(i);
					// Each feed's old value is recorded before it is overwritten, here and in the
					// two loops below; `refresh` then redraws the check marks.
					remember(feed);
					feed.offline = true;
				}
				this.refresh();
			} else if (c == unselectAllCommand) {
				for (int i = 0; i < registry.feeds.size(); i++) {
					Feed feed = (Feed) registry.feeds.elementAt(i);
					remember(feed);
					feed.offline = false;
				}
				this.refresh();
			} else if (c == invertCommand) {
				for (int i = 0; i < registry.feeds.size(); i++) {
					Feed feed = (Feed) registry.feeds.elementAt(i);
					remember(feed);
					feed.offline = !feed.offline;
				}
				this.refresh();
			} else {
				super.commandAction(c, s);
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/** Keeps the feed's choice as it was before this screen changed it, for Cancel. */
	private void remember(Feed feed) {
		// Only the first value is kept. For example, a feed that was off, toggled on and then off
		// again still maps to false, and Cancel restores false.
		if (originalSelection.get(feed) == null) {
			originalSelection.put(feed, new Boolean(feed.offline));
		}
	}

	public void onShow() {
		registry = FeedSpirit.getStore();
		// A fresh map per visit means Cancel only undoes changes made since this screen was shown.
		originalSelection = new Hashtable();

		this.selectionList.setWrap(false);
		this.refresh();
	}

	public void refresh() {
		// Rebuilt in registry order, which `onKey` relies on.
		selectionList.clear();

		Vector feeds = registry.feeds;
		for (int i = 0; i < feeds.size(); i++) {
			Feed feed = (Feed) feeds.elementAt(i);
			selectionList.addItem(feed.title, null, feed.offline);
		}
	}
}
