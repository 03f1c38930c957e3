/*
 * Runs the account and feed jobs against the in-JVM FeedGateway, which is reached through the HTTP
 * proxy properties that Phone.startGateway sets, on an app started once per JVM. Each test starts
 * on the main menu with the account set to "demo". The helpers open a menu row by key presses and
 * fill in the sign-up form. Tests that need a second account sign up first and then set the
 * account back to "demo" before sending again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import ralnevel.FeedSpirit;

/** The jobs that talk to FeedGateway, against its stand-in. */
public class GatewayTest {

  /**
   * Static, so the count keeps rising across tests even though JUnit makes a new instance for each
   * test, and each sign-up uses a fresh address.
   */
  private static int signUps;
  private FeedSpirit spirit;

  @Before
  public void start() throws Exception {
    Phone.startGateway();
    spirit = Phone.start();
    // Reset before every test because the sign-up and log-in tests change the app's account.
    Settings.accountName = "demo";
    Phone.show(spirit.getMainScreen().list);
  }

  /** Opens the main menu's row. */
  private void open(int row) {
    // Key '1' first moves the highlight to row 0, so row counts the downward presses from the top.
    Phone.key('1');
    for (int i = 0; i < row; i++) {
      Phone.key('8');
    }
    Phone.key('5');
  }

  private static String titles(Vector feeds) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < feeds.size(); i++) {
      out.append(i == 0 ? "" : "|").append(((Feed) feeds.elementAt(i)).title);
    }
    return out.toString();
  }

  /** Sends the sign-up form of Add/Delete Feeds, as the template account. */
  private void sendSignUp(String email) throws Exception {
    Phone.show(spirit.getMainScreen().list);
    open(1);
    // Answering No leads to the sign-up form; the log-in test answers Yes to reach Initial Login.
    Phone.waitForAlert("Confirm");
    Phone.command("No");
    Form form = (Form) Phone.waitFor(Form.class, "Sign up a FREE account");
    ((TextField) Phone.item(form, "Email:")).setString(email);
    Phone.command("SignUp");
  }

  /** Signs up a new account; returns its temporary password. */
  private String signUp(String email) throws Exception {
    sendSignUp(email);
    String text = Phone.waitForAlert("Success").getString();
    // The password is the text between the first and the last double quote of the alert.
    return text.substring(text.indexOf('"') + 1, text.lastIndexOf('"'));
  }

  @Test
  public void browseOnAFreshInstallImportsEveryFeedOfTheGroupedOpml() throws Exception {
    // With the feed list emptied, Browse imports the account's feeds first.
    FeedSpirit.getStore().feeds.removeAllElements();
    open(0);
    LoadingScreen browse = spirit.getLoadingScreen();
    Phone.waitFor("the imported feeds", () -> Phone.current() == browse.list && browse.list.getItemCount() == 3);
    assertEquals("Science Notes|World Desk|Gadget Weekly", Phone.rows(browse.list));
    // The list keeps the import order, but the feeds reloaded from the record store come back in a
    // different order.
    assertEquals("Gadget Weekly|Science Notes|World Desk", titles(FeedStore.loadFeeds().feeds));
  }

  @Test
  public void importOfAnUnknownAccountShowsTheError() throws Exception {
    FeedSpirit.getStore().feeds.removeAllElements();
    Settings.accountName = "nobody";
    Phone.key('1');
    // the sync screen's own setCurrent may land after the error alert: hold it back
    Runnable release = Phone.holdDisplay();
    try {
      // keyPressed is called directly rather than through Phone.key, because Phone.key's settle
      // would wait on the display thread that is being held.
      spirit.getMainScreen().list.keyPressed('5');
      // The error text ends with the export request for the unknown account name.
      assertTrue(Phone.waitForAlert("Generic Error!").getString().endsWith("exportOpml.go?uid=nobody"));
    } finally {
      // Released in finally so that a failed assertion does not leave the display thread blocked
      // for the tests that follow.
      release.run();
    }
  }

  @Test
  public void signUpMakesTheNewAccountTheAppsAndShowsItsPassword() throws Exception {
    String password = signUp("new" + ++signUps + "@mail.example");
    assertTrue(Settings.accountName.startsWith("fs"));
    assertTrue(password.length() > 0);
    assertTrue(!Settings.isTemplateAccount());

    // Set back to "demo" before each further sign-up, as sendSignUp expects.
    Settings.accountName = "demo";
    sendSignUp("");
    assertEquals("Please enter your email address.", Phone.waitForAlert("Error").getString());

    // the form's values reach the gateway as typed
    String email = "ann&co" + signUps + "@mail.example";
    signUp(email);
    Settings.accountName = "demo";
    sendSignUp(email);
    // A second sign-up with an address already used is refused, and the message names that
    // address.
    assertEquals("The email " + email + " has signed up already.", Phone.waitForAlert("Error").getString());
  }

  @Test
  public void logInSavesTheAccountAndOpensTheSyncScreen() throws Exception {
    String email = "log&co" + ++signUps + "@mail.example";
    String password = signUp(email);
    String account = Settings.accountName;
    Settings.accountName = "demo";
    Phone.show(spirit.getMainScreen().list);

    open(1);
    Phone.waitForAlert("Confirm");
    Phone.command("Yes");
    Form form = (Form) Phone.waitFor(Form.class, "Initial Login");
    ((TextField) Phone.item(form, "Email:")).setString(email);
    ((TextField) Phone.item(form, "Password:")).setString(password + "x");
    Phone.command("LogIn");
    assertEquals("Wrong email or password.", Phone.waitForAlert("Error").getString());

    // The error alert replaced the form, so the form is shown again before the second try.
    Phone.show(form);
    ((TextField) Phone.item(form, "Password:")).setString(password);
    Phone.command("LogIn");
    assertTrue(Phone.waitForAlert("Confirm").getString().startsWith("Are you sure to synchronize"));
    // The account is already set while the sync confirm is still waiting for an answer.
    assertEquals(account, Settings.accountName);
    Settings.accountName = "demo";
    // Reloading the preferences shows that the account was written to the record store, not only
    // set in memory.
    FeedStore.loadPreferences();
    assertEquals(account, Settings.accountName);
  }

  @Test
  public void syncReplacesTheFeedListOnlyWhenConfirmed() throws Exception {
    signUp("sync" + ++signUps + "@mail.example");
    Feed old = new Feed();
    old.title = "Old Feed";
    old.xmlUrl = "http://old.example/rss";
    FeedRegistry store = FeedSpirit.getStore();
    store.feeds.removeAllElements();
    store.feeds.addElement(old);
    // The old feed is saved to the store as well as added to the list, so the reload below would
    // still find it if the sync had not replaced it.
    FeedStore.saveFeed(old, false);
    Phone.show(spirit.getMainScreen().list);

    open(1);
    Phone.waitForAlert("Confirm");
    // With a signed-up account, No on this confirm leads to the sync screen, and the feed list
    // stays as it was.
    Phone.command("No");
    Phone.waitFor("the sync screen", () -> Phone.current() instanceof CheckList
        && ((CheckList) Phone.current()).keyListener instanceof SyncScreen);
    SyncScreen sync = (SyncScreen) ((CheckList) Phone.current()).keyListener;
    assertEquals("Old Feed", titles(store.feeds));

    Phone.command("Sync All");
    // drain waits for the queued sync work before the rows are read.
    Phone.drain();
    assertEquals("Science Notes|World Desk|Gadget Weekly", Phone.rows(sync.list));
    assertEquals("Gadget Weekly|Science Notes|World Desk", titles(FeedStore.loadFeeds().feeds));
  }

  @Test
  public void clippingSendsTheClipsOrSaysWhy() throws Exception {
    EntryList clips = FeedSpirit.getStore().clips;
    clips.removeAllElements();
    Phone.command("Clipping");
    // With no clips, the command ends with this alert only.
    Phone.waitForAlert("No clips found");

    Settings.accountName = "nobody";
    clips.addElement("world-1");
    Phone.show(spirit.getMainScreen().list);
    Phone.command("Clipping");
    assertEquals("Unknown account nobody", Phone.waitForAlert("Error").getString());
    // A failed send keeps the clip for a later try.
    assertEquals(1, clips.size());

    Settings.accountName = "demo";
    Phone.show(spirit.getMainScreen().list);
    Phone.command("Clipping");
    Phone.waitForAlert("Sent successfully");
    // A successful send empties the clip list.
    assertEquals(0, clips.size());
  }
}
