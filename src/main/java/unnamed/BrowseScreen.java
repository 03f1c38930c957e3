/*
 * Lists the articles of one feed in a CheckList, each row marked by its read flag, and opens the
 * highlighted article on key '5'. setFeed must run before refresh, onKey, nextEntry or
 * previousEntry, because they all read feed. nextEntry and previousEntry move the list's highlight
 * and return the article now under it, so a caller can step through articles in the same order the
 * user sees them.
 */
package unnamed;

import ralnevel.FeedSpirit;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * The articles of a feed, unread ones marked new.
 */
public final class BrowseScreen extends BaseScreen implements KeyListener {

  public CheckList list = new CheckList((byte) 0);
  /**
   * Null until setFeed runs; refresh, onKey and the step methods all dereference it.
   */
  private Feed feed;

  public BrowseScreen(FeedSpirit spirit) {
    super(spirit);
    list.addCommand(backCommand);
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

  public void setFeed(Feed feed) {
    this.feed = feed;
    list.setTitle(feed.title);
    list.clear();
    refresh();
  }

  /** The rows again, the highlighted one kept; changed clippings are saved. */
  public void refresh() {
    int row = list.selectedIndex;
    int first = list.firstVisible;
    list.clear();
    Vector articles = feed.children;
    for (int i = 0; i < articles.size(); i++) {
      FeedItem article = (FeedItem) articles.elementAt(i);
      list.addItem(article.title, article.read ? Settings.docIcon : Settings.newIcon);
    }
    // Clamps the old row to the new article count: with 5 articles and an old row of 7 it becomes
    // 4, and with no articles it becomes 0.
    list.selectedIndex = Math.min(row, Math.max(0, articles.size() - 1));
    list.firstVisible = Math.min(first, list.selectedIndex);

    // Pending clippings are saved on each refresh; clearDirty runs only after saveClips returns,
    // so a save that throws leaves the flag set.
    EntryList clips = FeedSpirit.getStore().clips;
    if (clips.dirty) {
      FeedStore.saveClips();
      clips.clearDirty();
    }
  }

  public boolean onKey(char key) {
    if (key == '5' && list.getCurrentIndex() < feed.children.size()) {
      EntryScreen entryScreen = spirit.getEntryScreen();
      // The second argument is the one-based position of the article, so row 0 passes 1.
      entryScreen.setEntry(feed.getChild(list.getCurrentIndex()), list.getCurrentIndex() + 1);
      pushScreen(entryScreen);
    }
    // Returning true lets ListViewBase.keyPressed carry on with its own handling of the key, so
    // the scrolling keys still work.
    return true;
  }

  /** The next article, highlighted; null past the last. */
  public FeedItem nextEntry() {
    // The bound is checked before moving, so the highlight stays on the last row.
    if (list.getCurrentIndex() + 1 >= feed.children.size()) {
      return null;
    }
    list.scrollDownCommand();
    return feed.getChild(list.getCurrentIndex());
  }

  /** The previous article, highlighted; null past the first. */
  public FeedItem previousEntry() {
    if (list.getCurrentIndex() == 0) {
      return null;
    }
    list.scrollUpCommand();
    return feed.getChild(list.getCurrentIndex());
  }
}
