/*
 * Shows the store's feeds as rows marked by hasNew, and on key '5' opens the highlighted feed in
 * the BrowseScreen. A feed that already has articles in memory opens at once. A feed without
 * articles shows a wait alert and starts a FeedParser on its URL, with the feed as the listener;
 * the push of the BrowseScreen is handed to TaskRunner. The menu commands open the batch update
 * and offline selection screens, or ask to clear the cache through a ClearDataListener that is
 * given this screen; finish resets Settings.storageFull.
 */
package unnamed;

import ralnevel.FeedSpirit;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * "Browse Feeds": the feeds by title, a feed with unread articles marked new.
 * It is also the screen behind the wait alert at the start.
 */
public final class LoadingScreen extends BaseScreen implements KeyListener {

  public CheckList list = new CheckList((byte) 0);

  private static final Command updateCommand = new Command("Batch Update", Command.SCREEN, 10);
  private static final Command offlineCommand = new Command("Offline Feeds", Command.SCREEN, 11);
  private static final Command clearCommand = new Command("Clear Offline Cache", Command.SCREEN, 12);

  public LoadingScreen(FeedSpirit spirit) {
    super(spirit);
    list.setTitle("Browse Feeds");
    list.addCommand(backCommand);
    list.addCommand(updateCommand);
    list.addCommand(offlineCommand);
    list.addCommand(clearCommand);
    if (isNokia) {
      list.addCommand(selectCommand);
    }
    list.setCommandListener(this);
    list.keyListener = this;
    list.setWrap(false);
  }

  public Displayable getDisplayable() {
    return list;
  }

  /**
   * The list is rebuilt each time the screen is shown, so it picks up hasNew flags that changed
   * while another screen was up.
   */
  public void onShow() {
    refresh();
  }

  public void refresh() {
    int row = list.selectedIndex;
    int first = list.firstVisible;
    list.clear();
    Vector feeds = FeedSpirit.getStore().feeds;
    for (int i = 0; i < feeds.size(); i++) {
      Feed feed = (Feed) feeds.elementAt(i);
      list.addItem(feed.title, feed.hasNew ? Settings.newIcon : Settings.docIcon);
    }
    // Keeps the highlighted row when the feed count shrinks: with 3 feeds and an old row of 5, the
    // row becomes 2.
    list.selectedIndex = Math.min(row, Math.max(0, feeds.size() - 1));
    list.firstVisible = Math.min(first, list.selectedIndex);
  }

  public boolean onKey(char key) {
    Vector feeds = FeedSpirit.getStore().feeds;
    // With no feeds this check fails for any index from 0 up, so elementAt is never reached.
    if (key == '5' && list.getCurrentIndex() < feeds.size()) {
      // These are final so the queued Runnable below can use them.
      final Feed feed = (Feed) feeds.elementAt(list.getCurrentIndex());
      final BrowseScreen browseScreen = spirit.getBrowseScreen();
      if (feed.children.size() > 0) {
        browseScreen.setFeed(feed);
        pushScreen(browseScreen);
        return true;
      }
      showWait("Loading " + feed.title + " ...", 2);
      FeedParser parser = new FeedParser();
      parser.setUrl(feed.xmlUrl);
      parser.setListener(feed);
      parser.start();
      // The screen change is not made here in the key handler; it runs as a task from TaskRunner's
      // queue.
      TaskRunner.enqueue(new Runnable() {
        public void run() {
          browseScreen.setFeed(feed);
          pushScreen(browseScreen);
        }
      });
    }
    return true;
  }

  public void commandAction(Command c, Displayable s) {
    if (c == updateCommand) {
      pushScreen(spirit.newFeedSelectScreen());
    } else if (c == offlineCommand) {
      pushScreen(spirit.newOfflineSelectScreen());
    } else if (c == clearCommand) {
      showConfirm("Clear the offline cache? The feeds, clippings and preferences are kept.",
          new ClearDataListener(this));
    } else {
      // Back and any other command go to BaseScreen's handler.
      super.commandAction(c, s);
    }
  }

  /** The stores are wiped: saving is allowed again. */
  public void finish() {
    Settings.storageFull = false;
  }
}
