/*
 * Shows every feed as a check-box row so the user can mark which ones to update together. The
 * marks live in each Feed's batchUpdate flag. refresh rebuilds the rows from the store after
 * showing and after each bulk command. The '5' key flips the current feed and sets dirty, which
 * makes onHide save all feeds. Update Now starts one FeedParser for each marked feed.
 */
package unnamed;

import ralnevel.FeedSpirit;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

public final class FeedSelectScreen extends BaseScreen implements KeyListener
{
	private CheckList list;
	private FeedRegistry store;

	/**
	 * Set by the '5' key path and cleared in onHide after saving.
	 */
	private boolean dirty = false;

	public static final Command updateNowCommand = new Command("UpdateNow", Command.SCREEN, 10);
	public static final Command invertAllCommand= new Command("Invert All", Command.SCREEN, 11);
	public static final Command selectAllCommand = new Command("Select All", Command.SCREEN, 12);
	public static final Command unselectAllCommand = new Command("Unselect All", Command.SCREEN, 13);

	public FeedSelectScreen(FeedSpirit spiritMIDlet)
	{
		super(spiritMIDlet);

		// style 2: check boxes, several may be selected
		list = new CheckList((byte) 2);
		list.setTicker(new Ticker("Please select the feeds to be updated in a batch."));

		list.addCommand(backCommand);
		list.addCommand(updateNowCommand);
		list.addCommand(selectAllCommand);
		list.addCommand(unselectAllCommand);
		list.addCommand(invertAllCommand);

		if (BaseScreen.isNokia)
			list.addCommand(selectCommand);

		list.setCommandListener(this);
		list.keyListener = this;

	}

	public final Displayable getDisplayable()
	{
		return list;
	}

	public final boolean onKey(char key)
	{
		Feed feed;

		if (key == '5')
		{
			// Row order matches store.feeds because refresh adds rows in that order.
			feed = (Feed) store.feeds.elementAt(list.getCurrentIndex());
			feed.batchUpdate = !feed.batchUpdate;
			dirty = true;
		}

		// Returns true for every key.
		return true;
	}

	private void updateSelectedFeeds()
	{
		Vector feeds = store.feeds;

		showWait("Updating selected feeds... (could take minutes depending on network speed and feed size)", 2);

		for (int i = 0; i < feeds.size(); i++)
		{
			Feed feed = (Feed) feeds.elementAt(i);
			if (feed.batchUpdate)
			{
				// The feed's old entries are cleared, and memory collected, before a new parser
				// fills it.
				feed.clearChildren();

				System.gc();
				FeedParser parser = new FeedParser();
				parser.setUrl(feed.xmlUrl);
				// The feed itself receives the parsed items.
				parser.setListener(feed);

				parser.start();
			}

		}

		// goBack is queued through TaskRunner instead of called here.
		TaskRunner.enqueue(new Runnable()
										{
			public final void run()
																 {
				goBack();
																}
		});

	}

	public final void commandAction(Command cmd, Displayable disp)
	{
		Feed feed;

		// Any error from a command is printed and not passed on.
		try
		{
			if (cmd == backCommand)
				goBack();
			else if (cmd == updateNowCommand)
				updateSelectedFeeds();
			else if (cmd == selectAllCommand)
			{
				for (int i = 0; i < store.feeds.size(); i++)
				{
					feed = (Feed) store.feeds.elementAt(i);
					feed.batchUpdate = true;
				}
				refresh();
			}
			else if (cmd == unselectAllCommand)
			{
				for (int i = 0; i < store.feeds.size(); i++)
				{
					feed = (Feed) store.feeds.elementAt(i);
					feed.batchUpdate = false;
				}
				refresh();
			}
			else if (cmd == invertAllCommand)
			{
				for (int i = 0; i < store.feeds.size(); i++)
				{
					feed = (Feed) store.feeds.elementAt(i);
					feed.batchUpdate = !feed.batchUpdate;
				}
				refresh();
			}
			else
				super.commandAction(cmd, disp);
		}
		catch (Throwable tt)
		{
			tt.printStackTrace();
		}
	}



	public final void onShow()
	{
		store = FeedSpirit.getStore();

		// Single-line rows, so long titles scroll sideways instead of wrapping.
		list.setWrap(false);

		refresh();
	}

	public final void refresh()
	{
		// Rebuilt from scratch. Each row's check state comes from batchUpdate.
		list.clear();

		Vector feeds = store.feeds;

		for (int i = 0; i < feeds.size(); i++)
		{
			Feed feed = (Feed) feeds.elementAt(i);

			list.addItem(feed.title, null, feed.batchUpdate);
		}

	}

	public final void onHide()
	{
		if (dirty)
		{
			dirty = false;

			FeedStore.saveAllFeeds(store, false);

		}
	}
}
