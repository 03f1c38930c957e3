/*
 * Drives the main menu through key presses and commands on the app started once per JVM. Each test
 * shows the menu, puts the settings font back on it and presses '1' so the highlight starts at the
 * first row, because earlier tests may have moved the highlight or changed the font size. The
 * tests cover the title and rows, the navigation and view keys, storing preferences, the Help and
 * About forms, and declining Exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import ralnevel.FeedSpirit;

public class MainMenuTest {

  private FeedSpirit spirit;
  private CheckList menu;

  @Before
  public void start() {
    spirit = Phone.start();
    menu = spirit.getMainScreen().list;
    Phone.show(menu);
    menu.font = Settings.font;
    Phone.key('1');
  }

  @Test
  public void startShowsTheMainMenuWithTheJadVersion() {
    assertEquals("FeedSpirit 1.0.0", menu.getTitle());
    assertEquals("Browse Feeds|Add/Delete Feeds|Preference|System Stats|Help|About", Phone.rows(menu));
  }

  @Test
  public void keysMoveTheHighlightAndChangeTheView() {
    Phone.key('8');
    Phone.key('8');
    // Down, down, up leaves row 1; '7' then jumps to the last of the six rows, and '1' goes back
    // to row 0.
    Phone.key('2');
    assertEquals(1, menu.getCurrentIndex());
    Phone.key('7');
    assertEquals(5, menu.getCurrentIndex());
    Phone.key('1');
    assertEquals(0, menu.getCurrentIndex());
    // Game actions map to the digit keys and keyRepeated repeats keyPressed, so DOWN twice moves
    // the highlight from row 0 to row 2.
    menu.keyPressed(menu.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
    menu.keyRepeated(menu.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
    assertEquals(2, menu.getCurrentIndex());

    int size = menu.font.getSize();
    Phone.key('3');
    // '3' steps the font through small, medium and large and then wraps around, so the size
    // changes from any start.
    assertTrue(size != menu.font.getSize());
    boolean grid = menu.showGrid;
    Phone.key('#');
    assertEquals(!grid, menu.showGrid);
  }

  @Test
  public void preferenceShowsAndKeepsTheValues() throws Exception {
    Settings.maxEntries = 12;
    Phone.key('8');
    Phone.key('8');
    // Two downs and '5' open the third row, Preference.
    Phone.key('5');
    Form form = (Form) Phone.waitFor(Form.class, "Preferences");
    TextField maxEntries = (TextField) Phone.item(form, "Max Entries/Feed:");
    assertEquals("12", maxEntries.getString());
    maxEntries.setString("7");
    ((ChoiceGroup) Phone.item(form, "Text size:")).setSelectedIndex(2, true);
    ((ChoiceGroup) Phone.item(form, "Offline Cache:")).setSelectedIndex(0, true);
    Phone.command("Back");
    // The edited values are checked after Back by loading them from the record store.
    Phone.waitForScreen(menu);

    // started again: the values come back from the record store
    Settings.maxEntries = 25;
    Settings.offlineCache = false;
    Settings.font = Font.getDefaultFont();
    FeedStore.loadPreferences();
    assertEquals(7, Settings.maxEntries);
    assertTrue(Settings.offlineCache);
    assertEquals(Font.SIZE_LARGE, Settings.font.getSize());
    // Reset so that later tests do not run with the offline cache on.
    Settings.offlineCache = false;
  }

  @Test
  public void helpShowsTheKeysAndTips() {
    Phone.key('7');
    // '7' then '2' lands on the second-to-last row, Help.
    Phone.key('2');
    Phone.key('5');
    Form help = (Form) Phone.waitFor(Form.class, "Help");
    assertTrue(((StringItem) Phone.item(help, "--- Keys ---")).getText().indexOf("9: Toggle line/word wrap") != -1);
    assertTrue(((StringItem) Phone.item(help, "2) Clipping: ")).getText().length() > 0);
  }

  @Test
  public void aboutShowsTheLogoVersionAndCredits() {
    Phone.key('7');
    Phone.key('5');
    Form about = (Form) Phone.waitFor(Form.class, "About");
    // About's items are checked by position: 1 is the logo image, 2 the product line and 4 the
    // credits naming the XML library.
    assertTrue(about.get(1) instanceof ImageItem);
    assertTrue(((StringItem) about.get(2)).getText().startsWith("FeedSpirit Mobile Reader 1.0.0"));
    assertTrue(((StringItem) about.get(4)).getText().indexOf("KXML2") != -1);
  }

  @Test
  public void exitAsksAndNoReturnsToTheMenu() throws Exception {
    Phone.command("Exit");
    Alert confirm = Phone.waitForAlert("Confirm");
    assertEquals("Do you really want to exit?", confirm.getString());
    Phone.command("No");
    Phone.waitForScreen(menu);
    // The same MIDlet is still current, so No did not end the app.
    assertSame(spirit, org.microemu.MIDletBridge.getCurrentMIDlet());
  }
}
