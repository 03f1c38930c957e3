/*
 * Replaces the device's feed list with the feeds exported for the current account. `onShow` asks
 * for confirmation; Yes runs the Sync All command. After a storage check, that command clears the
 * registry, the list and the stored feeds, then starts an `OpmlImportTask`. As the task reports
 * each feed through `onItem`, the feed is added or updated, listed and saved. `onTaskFinished`
 * brings the list back. Back is refused while the task runs, and `onHide` sorts the registry by
 * name.
 */
package unnamed;

import ralnevel.FeedSpirit;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

public final class SyncScreen extends BaseScreen implements KeyListener, TaskListener {

	public CheckList list;
	/**
	 * Null until the first import starts; its `running` flag is used to block a second import and
	 * to block Back.
	 */
	private OpmlImportTask importTask = null;
	private Ticker ticker = new Ticker("All imported feed channels are listed here, go back to main menu to read them.");
	/**
	 * The account name is appended when an import starts, so it reflects the value login stored.
	 */
	private static final String exportUrl = baseUrl
			+ "FeedGateway/exportOpml.go?uid=";
	public static final Command syncAllCommand = new Command("Sync All",
			Command.SCREEN, 10);

	/**
	 * @param spirit
	 */
	public SyncScreen(FeedSpirit spirit) {
		super(spirit);

		this.list = new CheckList((byte) 0);
		this.list.setTicker(this.ticker);
		this.list.addCommand(backCommand);
		this.list.addCommand(syncAllCommand);
		if (isNokia) {
			this.list.addCommand(selectCommand);
		}
		this.list.setCommandListener(this);
		this.list.keyListener = this;
	}

	public Displayable getDisplayable() {
		return list;
	}

	public boolean onKey(char key) {
		// Always returns true, so Select goes on to the base class's item selection.
		return true;
	}

	private void confirmSync() {
			showConfirm(
					"Are you sure to synchronize your mobile device with all the subscribed feeds in your FeedGateway account? " +
					"(unsubscribed feeds will be deleted from your device automatically.)",
					new CommandListener() {
						public void commandAction(Command c, Displayable s) {
							if (c == yesCommand) {
								syncAll();
							} else {
								// On No, nothing is cleared or imported and the current list is
								// shown.
								spirit.display.setCurrent(list);
							}
						}
					});
	}

	public void syncAll() {
		// Routes through `commandAction` so the storage-full check applies to confirmed syncs too.
		commandAction(syncAllCommand, this.list);
	}

	public void commandAction(final Command c, Displayable s) {
		try {

			if (c == syncAllCommand) {
				if (Settings.storageFull) {
					Alert alert = new Alert("Short of storage",
							"The storage space on your phone is full. You must clear " +
							"the offline cache or delete some unused feeds to vacate more storage" +
							" before any other import.",
							Settings.alertIcon, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					super.spirit.display.setCurrent(alert, list);
				} else {
					// Only reached when `Settings.storageFull` is false.
					this.importOpml(exportUrl + Settings.accountName);
				}
			} else if (c == backCommand) {
				// While an import runs, Back only shows an info alert and the screen stays.
				if (importTask != null && importTask.running) {
					super.spirit.display
							.setCurrent(new Alert(
									"Please be patient",
									"It may take a while to load the latest channel from gateway.",
									null, AlertType.INFO));
				} else {
					this.goBack();
				}
			} else {
				super.commandAction(c, s);
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 
	 * @param url
	 */
	private void importOpml(String url) {
		// Ignores a second request while an import is running.
		if (this.importTask != null && this.importTask.running) {
			return;
		}

		super.showWait("Importing OPML ...", 2);

		FeedRegistry store = FeedSpirit.getStore();
		// The registry and stored feeds are wiped before the import, so any feed missing from the
		// export is gone afterwards.
		store.feeds.removeAllElements();
		this.list.clear();

		FeedStore.deleteFeedStores();

		this.importTask = new OpmlImportTask();
		this.importTask.setUrl(url);
		this.importTask.setListener(this);
		this.importTask.start();
	}

	public void onShow() {
		this.list.setWrap(false);
		this.confirmSync();
		this.refresh();
	}

	public boolean onItem(ContentLoader task) {
		FeedRegistry store = FeedSpirit.getStore();

		OpmlImportTask opmlTask = (OpmlImportTask) task;
		boolean changed = false;
		Vector feeds = store.feeds;
		for (int i = 0; i < feeds.size(); i++) {
			Feed feed = (Feed) feeds.elementAt(i);
			// The store was emptied when the import began, so a match means the same URL already
			// arrived earlier in this import. That entry is updated in place and no second row is
			// added.
			if (feed.xmlUrl != null && feed.xmlUrl.equals(opmlTask.currentFeed.xmlUrl)) {
				feed.xmlUrl = opmlTask.currentFeed.xmlUrl;
				feed.title = opmlTask.currentFeed.title;
				feed.type = opmlTask.currentFeed.type;
				changed = true;
				break;
			}
		}

		if (!changed) {
			store.feeds.addElement(opmlTask.currentFeed);
			this.list.addItem(opmlTask.currentFeed.title, null);
		}

		Log.log(opmlTask.currentFeed.title);
		// The imported feed is saved as soon as it arrives, not at the end of the task.
		FeedStore.saveFeed(opmlTask.currentFeed, false);

		return true;
	}

	public void onTaskStarted(ContentLoader task) {
	}

	public void onTaskFinished(ContentLoader task) {
		// Replaces the wait alert shown by `importOpml`.
		super.spirit.display.setCurrent(this.list);
	}

	public void refresh() {
		FeedRegistry store = FeedSpirit.getStore();
		// Rebuilds the rows from the registry, each with the dot icon.
		this.list.clear();

		Vector feeds = store.feeds;
		for (int i = 0; i < feeds.size(); i++) {
			this.list.addItem(((Feed) feeds.elementAt(i)).title,
					Settings.dotIcon);
		}
	}

	public void onHide() {
		FeedRegistry store = FeedSpirit.getStore();
		// Leaves the shared registry in name order for the screens shown after this one.
		Utils.sortByName(store.feeds);
	}
}
