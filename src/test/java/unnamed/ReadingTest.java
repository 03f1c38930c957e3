/*
 * JUnit tests that drive the feed reader through the emulated phone's keys and commands, then
 * check the screens, feed objects, static Settings and record stores that result. setUp brings
 * every test to the Browse Feeds list with the same Settings and with no articles held in memory.
 * It fetches the three feeds only when the registry lacks them. openFeed, read and shown then walk
 * from that list into a feed and its articles. Tests that change shared state, such as the
 * emulator, the proxy port or the feed list, put it back in finally blocks so that later tests
 * start alike.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

import ralnevel.FeedSpirit;

/** Browse, read, clip, update and keep feeds offline, against the FeedGateway stand-in. */
public class ReadingTest {

  private FeedSpirit spirit;
  /**
   * Loading screen whose list holds one row per feed, in registry order, which openFeed relies on.
   */
  private LoadingScreen browse;

  /**
   * Settings fields are static and outlive each test, so they are set back to one known state
   * here: the demo account, 25 entries, and no offline cache, compression or line filling.
   */
  @Before
  public void start() throws Exception {
    Phone.startGateway();
    spirit = Phone.start();
    Settings.accountName = "demo";
    Settings.maxEntries = 25;
    Settings.offlineCache = false;
    Settings.compression = false;
    Settings.lineWrap = false;
    FeedRegistry store = FeedSpirit.getStore();
    // Syncing all feeds runs only when the registry does not hold exactly three feeds, as on a
    // first start; otherwise the feeds fetched by an earlier test are reused.
    if (store.feeds.size() != 3) {
      spirit.newSyncScreen().syncAll();
      Phone.drain();
    }
    // Dropping every feed's articles makes each test fetch them again instead of seeing what an
    // earlier test loaded.
    for (int i = 0; i < store.feeds.size(); i++) {
      ((Feed) store.feeds.elementAt(i)).clearChildren();
    }
    browse = spirit.getLoadingScreen();
    Phone.show(spirit.getMainScreen().list);
    // Key 1 moves to the first row and 5 opens it; here that is the Browse Feeds entry of the main
    // list, as the wait below expects.
    Phone.key('1');
    Phone.key('5');
    Phone.waitForScreen(browse.list);
  }

  /** Opens the feed of that title from Browse Feeds; returns it, its articles fetched. */
  private Feed openFeed(String title) {
    // Key 1 goes to the top row, and each 8 steps one row down until the row's text equals the
    // title, so the title must be listed.
    Phone.key('1');
    while (!title.equals(browse.list.getItem(browse.list.getCurrentIndex()).text)) {
      Phone.key('8');
    }
    Phone.key('5');
    Phone.waitForScreen(spirit.getBrowseScreen().list);
    // The feed is taken from the registry at the row's index, so this holds only while the rows
    // keep the registry's order.
    return (Feed) FeedSpirit.getStore().feeds.elementAt(browse.list.getCurrentIndex());
  }

  /** Opens the highlighted article and waits for its text. */
  private ArticleView read() {
    Phone.key('5');
    return shown();
  }

  /**
   * Presses no key, unlike read, so it serves after a key has already moved the view to another
   * article. It waits for the view, lets pending work finish and paints the view once into an
   * off-screen image of its size before callers read its rows.
   */
  private ArticleView shown() {
    ArticleView view = (ArticleView) spirit.getEntryScreen().getDisplayable();
    Phone.waitForScreen(view);
    Phone.drain();
    view.paint(Image.createImage(view.getWidth(), view.getHeight()).getGraphics());
    return view;
  }

  @Test
  public void fetchListsTheArticlesAsNewWithinMaxEntriesAndSmartFetch() throws Exception {
    // With a personal account and a three-entry limit, the first fetch lists three articles and
    // the second, after the feed is emptied, lists the next three, none of them repeated.
    Settings.accountName = "fs-reader";
    Settings.maxEntries = 3;
    Settings.compression = true;
    Feed feed = openFeed("World Desk");
    CheckList articles = spirit.getBrowseScreen().list;
    assertEquals("World Desk", articles.getTitle());
    assertEquals("Harbour reopens after the storm|Rail strike called off|Lake levels at a ten-year high",
        Phone.rows(articles));
    assertSame(Settings.newIcon, articles.getItem(0).icon);
    // Compression turned on in Settings makes the fetched feed come back gzipped.
    assertTrue(feed.gzipped);

    // fetched again, a personal account gets only what it was not sent
    Phone.command("Back");
    Phone.waitForScreen(browse.list);
    // Back on Browse Feeds, the row of the feed just fetched shows the new icon too.
    assertSame(Settings.newIcon, browse.list.getItem(browse.list.getCurrentIndex()).icon);
    // Emptying the feed makes openFeed fetch it again rather than list the three articles already
    // held.
    feed.clearChildren();
    openFeed("World Desk");
    assertEquals("New bridge opens to cyclists|Market hall to be restored|Schools plan a longer summer",
        Phone.rows(articles));
  }

  @Test
  public void articleShowsPlainTextAndTheKeysMoveThroughTheFeed() throws Exception {
    Feed feed = openFeed("World Desk");
    ArticleView view = read();
    String rows = Phone.rows(view);
    // The header counts six articles in World Desk, and the title is wrapped. The rows are joined
    // with bars, which the next check turns into spaces so it can find text across row breaks.
    assertTrue(rows, rows.startsWith("== 1 of 6 articles ==|Harbour reopens after the"));
    assertTrue(rows, rows.replace('|', ' ').indexOf("storm ----- The city harbour reopened on Monday after three days of repairs. Ferries") != -1);
    // setUp turned lineWrap off, so the view starts by wrapping at spaces.
    assertFalse(view.fillLines);

    // Key 9 turns line filling on, and key 3 changes the font size.
    Phone.key('9');
    Phone.drain();
    assertTrue(view.fillLines);
    int size = view.font.getSize();
    Phone.key('3');
    assertTrue(size != view.font.getSize());

    // Keys 6 and 8 go to the next article, and keys 2 and 4 go back one: 1 to 2 to 3 to 2 to 1.
    // Key 4 on the first article leaves for the list.
    Phone.key('6');
    assertTrue(shown().getItem(0).text.startsWith("== 2 of 6"));
    Phone.key('8');
    assertTrue(shown().getItem(0).text.startsWith("== 3 of 6"));
    Phone.key('2');
    assertTrue(shown().getItem(0).text.startsWith("== 2 of 6"));
    Phone.key('4');
    assertTrue(shown().getItem(0).text.startsWith("== 1 of 6"));
    Phone.key('4');
    Phone.waitForScreen(spirit.getBrowseScreen().list);
    // Articles 1 to 3 were opened, so row 1 shows the read icon, while row 3, the fourth article,
    // still shows the new one.
    assertSame(Settings.docIcon, spirit.getBrowseScreen().list.getItem(1).icon);
    assertSame(Settings.newIcon, spirit.getBrowseScreen().list.getItem(3).icon);

    Settings.lineWrap = true;
    // Key 7 goes to the last row, so the article opened is the sixth; there, key 6 has no next
    // article and returns to the list.
    Phone.key('7');
    assertTrue(read().getItem(0).text.startsWith("== 6 of 6"));
    assertTrue(view.fillLines);
    Phone.key('6');
    Phone.waitForScreen(spirit.getBrowseScreen().list);
    // Only four of the six were read, so the feed still has new articles. Once all six are marked
    // read by hand and one more is opened and closed, hasNew is false and the feed's row shows the
    // read icon.
    assertTrue(feed.hasNew);
    for (int i = 0; i < 6; i++) {
      feed.getChild(i).read = true;
    }
    Phone.key('5');
    shown();
    Phone.command("Back");
    Phone.waitForScreen(spirit.getBrowseScreen().list);
    assertFalse(feed.hasNew);
    Phone.command("Back");
    assertSame(Settings.docIcon, browse.list.getItem(browse.list.getCurrentIndex()).icon);
  }

  @Test
  public void clipItKeepsTheArticleForAPersonalAccountOnly() throws Exception {
    EntryList clips = FeedSpirit.getStore().clips;
    // Clippings left by an earlier test are dropped so the counts start at zero.
    clips.removeAllElements();
    openFeed("Science Notes");
    read();
    // Under the demo account, Clip It shows the Missing Account Info alert and keeps nothing.
    Phone.command("Clip It");
    assertEquals("Missing Account Info", Phone.waitForAlert("Missing Account Info").getTitle());
    assertEquals(0, clips.size());

    Settings.accountName = "fs-reader";
    // After the account change the same article is shown again without a fetch. Clip then Unclip
    // leaves no clipping, and a second Clip stores the article's guid, science-1.
    shownAgain();
    Phone.command("Clip It");
    Phone.command("Unclip It");
    assertEquals(0, clips.size());
    Phone.command("Clip It");
    assertEquals("science-1", clips.elementAt(0));
    clips.addElement(null); // as an article without a guid
    // The reloads below find only science-1, so the null entry is not kept in the record store.
    Phone.command("Back");
    Phone.waitForScreen(spirit.getBrowseScreen().list);

    // started again, and again: the clippings come back from the record store
    for (int start = 0; start < 2; start++) {
      // Loading twice gives the same single guid each time, so a load does not add to the stored
      // clippings.
      clips.removeAllElements();
      FeedStore.loadClips();
      assertEquals("[science-1]", clips.toString());
    }
  }

  /**
   * Puts the entry screen back on display after an alert, without pressing a key.
   */
  private void shownAgain() {
    Phone.show(spirit.getEntryScreen().getDisplayable());
  }

  @Test
  public void browseItHandsTheLinkToThePhone() throws Exception {
    // The host emulator is kept so the replacement can pass every call except platformRequest on
    // to it, and so that finally can restore it for later tests.
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    final Vector requests = new Vector();
    MIDletBridge.setMicroEmulator(new MicroEmulator() {
      // Records each URL. The second article's link, ending in /2, fails with
      // ConnectionNotFoundException, which is thrown through Phone.sneak.
      public boolean platformRequest(String url) {
        requests.addElement(url);
        if (url.endsWith("/2")) {
          Phone.<RuntimeException>sneak(new ConnectionNotFoundException("not a link the phone handles"));
        }
        // In MIDP, false tells the MIDlet it need not exit for the request to be served.
        return false;
      }
      public RecordStoreManager getRecordStoreManager() { return host.getRecordStoreManager(); }
      public Launcher getLauncher() { return host.getLauncher(); }
      public String getAppProperty(String key) { return host.getAppProperty(key); }
      public InputStream getResourceAsStream(String name) { return host.getResourceAsStream(name); }
      public void notifyDestroyed(MIDletContext context) { host.notifyDestroyed(context); }
      public void destroyMIDletContext(MIDletContext context) { host.destroyMIDletContext(context); }
      public int checkPermission(String permission) { return host.checkPermission(permission); }
    });
    try {
      openFeed("World Desk");
      read();
      Phone.command("Browse It");
      // The first article's link reaches the phone unchanged.
      assertEquals("[http://news.example/world/1]", requests.toString());
      Phone.key('6');
      shown();
      Phone.command("Browse It");
      // The failed request shows as an alert carrying the exception's message.
      assertEquals("not a link the phone handles", Phone.waitForAlert("Link of this article is invalid").getString());
    } finally {
      MIDletBridge.setMicroEmulator(host);
    }
  }

  @Test
  public void batchUpdateFetchesTheCheckedFeedsAgain() throws Exception {
    Vector feeds = FeedSpirit.getStore().feeds;
    Phone.command("Batch Update");
    CheckList list = (CheckList) Phone.current();
    // The list may fill after the screen appears, so the test waits until it holds the three
    // feeds.
    Phone.waitFor("the feeds", () -> list.getItemCount() == 3);
    // Invert All after Select All clears every row, and Invert All after Unselect All checks every
    // row again, so all three feeds end checked.
    Phone.command("Select All");
    Phone.command("Invert All");
    Phone.command("Unselect All");
    Phone.command("Invert All");
    for (int i = 0; i < 3; i++) {
      assertTrue(((Feed) feeds.elementAt(i)).batchUpdate);
    }
    // Keys 1 and 5 uncheck the first row, and that feed's batchUpdate flag follows at once.
    Phone.key('1');
    Phone.key('5');
    assertFalse(((Feed) feeds.elementAt(0)).batchUpdate);
    assertFalse(list.getItem(0).selected);

    // Update Now fetches only the checked feeds: the first stays empty and the second gets its six
    // articles.
    Phone.command("UpdateNow");
    Phone.waitForScreen(browse.list);
    assertEquals(0, ((Feed) feeds.elementAt(0)).children.size());
    assertEquals(6, ((Feed) feeds.elementAt(1)).children.size());

    // started again: the choice made with 5 is kept
    Vector loaded = FeedStore.loadFeeds().feeds;
    // The reloaded registry orders the feeds differently from memory. Science Notes, unchecked
    // above as row 0, is at index 1 with its flag still off, while the feed at index 2 stays
    // checked.
    assertEquals("Science Notes", ((Feed) loaded.elementAt(1)).title);
    assertFalse(((Feed) loaded.elementAt(1)).batchUpdate);
    assertTrue(((Feed) loaded.elementAt(2)).batchUpdate);
  }

  private void openOffline() throws Exception {
    Phone.command("Offline Feeds");
    // The offline screen is told apart as a check list other than Browse Feeds.
    Phone.waitFor("the offline screen", () -> Phone.current() instanceof CheckList && Phone.current() != browse.list);
  }

  @Test
  public void offlineFeedsKeepTheirContentOverARestart() throws Exception {
    // World Desk sits at index 1 of the registry in memory, as openFeed confirms later.
    Feed world = (Feed) FeedSpirit.getStore().feeds.elementAt(1);
    world.offline = false;
    openOffline();
    // Keys 1, 8 and 5 check the second row, World Desk; its flag changes at once, and Cancel puts
    // it back.
    Phone.key('1');
    Phone.key('8');
    Phone.key('5');
    assertTrue(world.offline);
    Phone.command("Cancel");
    assertFalse(world.offline);

    // a change of them all asks before it is saved; Cancel undoes it, after a No too
    openOffline();
    Phone.command("Select All");
    Phone.command("Save");
    Phone.waitForAlert("Confirm");
    Phone.command("No");
    Phone.waitFor("the offline screen", () -> Phone.current() instanceof CheckList && Phone.current() != browse.list);
    Phone.command("Cancel");
    assertFalse(world.offline);

    openOffline();
    Phone.key('1');
    Phone.key('8');
    Phone.key('5');
    // This time Save and Yes keep the check and return to Browse Feeds.
    Phone.command("Save");
    Phone.waitForAlert("Confirm");
    Phone.command("Yes");
    Phone.waitForScreen(browse.list);

    // With the offline cache and compression on, fetching World Desk, which is now offline, keeps
    // its articles; drain lets that finish.
    Settings.offlineCache = true;
    Settings.compression = true;
    assertSame(world, openFeed("World Desk"));
    Phone.drain();

    // started again, the gateway out of reach: the articles come from the record store
    String port = System.getProperty("http.proxyPort");
    // Port 1 points HTTP requests away from the gateway, so any articles the reloaded registry
    // holds must come from the record store. Restoring the property in finally needs it to be set
    // beforehand, since System.setProperty rejects a null value.
    System.setProperty("http.proxyPort", "1");
    try {
      FeedRegistry restarted = FeedStore.loadFeeds();
      Phone.drain();
      // Reloaded, World Desk is at index 2 and keeps its offline and gzipped flags and all six
      // articles.
      Feed restored = (Feed) restarted.feeds.elementAt(2);
      assertEquals("World Desk", restored.title);
      assertTrue(restored.offline && restored.gzipped);
      assertEquals(6, restored.children.size());
      assertEquals("Harbour reopens after the storm", restored.getChild(0).title);
      // The feed at index 0 was not offline, so none of its articles were kept.
      assertEquals(0, ((Feed) restarted.feeds.elementAt(0)).children.size());
    } finally {
      System.setProperty("http.proxyPort", port);
    }
  }

  @Test
  public void clearOfflineCacheKeepsFeedsClipsAndPreferences() throws Exception {
    Feed world = (Feed) FeedSpirit.getStore().feeds.elementAt(1);
    // World Desk is marked offline and fetched with the cache on, so there is cached content to
    // clear.
    world.offline = true;
    Settings.offlineCache = true;
    openFeed("World Desk");
    Phone.drain();
    Phone.command("Back");
    Phone.waitForScreen(browse.list);

    Phone.command("Clear Offline Cache");
    Phone.waitForAlert("Confirm");
    Phone.command("Yes");
    Phone.waitForScreen(browse.list);
    Phone.drain();

    Vector names = new Vector();
    String[] stores = RecordStore.listRecordStores();
    for (int i = 0; i < stores.length; i++) {
      names.addElement(stores[i]);
    }
    // Clearing the offline cache leaves the Preference and Clips stores in place.
    assertTrue(names.contains("Preference") && names.contains("Clips"));
    FeedRegistry restarted = FeedStore.loadFeeds();
    Phone.drain();
    assertEquals(3, restarted.feeds.size());
    Feed restored = (Feed) restarted.feeds.elementAt(2);
    // The feed and its offline flag survive, but its data and articles are gone.
    assertTrue(restored.offline);
    assertNull(restored.data);
    assertEquals(0, restored.children.size());
  }

  @Test
  public void aFeedThatCannotBeFetchedShowsTheErrorAndTheMenuStaysUsable() throws Exception {
    Feed unknown = new Feed();
    unknown.title = "Zz Gone";
    unknown.xmlUrl = "http://portal.example/FeedGateway/rss.go?feed=gone";
    FeedSpirit.getStore().feeds.addElement(unknown);
    try {
      // refresh makes the list show the added feed. Key 7 moves to the last row, where that feed
      // lands, and 5 tries to fetch it.
      browse.refresh();
      Phone.key('7');
      Phone.key('5');
      // The error text ends with the request URL; me=25 is the maxEntries value set in setUp.
      assertTrue(Phone.waitForAlert("Generic Error!").getString().endsWith("feed=gone&me=25&ms=20&ua=MicroEmulator-2.0"));
      // After the error, the main menu still opens Browse Feeds with its rows.
      Phone.show(spirit.getMainScreen().list);
      Phone.key('5');
      Phone.waitForScreen(browse.list);
      assertNotNull(browse.list.getItem(0));
    } finally {
      // Removing the feed keeps the registry at three feeds, so the next setUp does not sync
      // again.
      FeedSpirit.getStore().feeds.removeElement(unknown);
    }
  }
}
