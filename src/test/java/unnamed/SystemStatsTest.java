/*
 * Reaches the System Info form through menu keys, checks that its storage and memory figures
 * appear, then confirms Reset and checks that the MIDlet ends and leaves no record store behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ralnevel.FeedSpirit;

/** Reset ends the app (of this JVM). */
public class SystemStatsTest {

  @Test
  public void statsShowFiguresAndResetWipesTheStoresAndEndsTheApp() throws Exception {
    FeedSpirit spirit = Phone.start();
    // Saving preferences first makes sure a record store exists for Reset to wipe.
    FeedStore.savePreferences();
    Phone.key('7');
    Phone.key('2');
    Phone.key('2');
    Phone.key('5');
    Form info = (Form) Phone.waitFor(Form.class, "System Info");
    // The figures can arrive after the form appears, so the test waits for the storage value,
    // given in K.
    Phone.waitFor("the figures", () -> ((StringItem) Phone.item(info, "Storage Used:")).getText().endsWith("K"));
    assertTrue(Long.parseLong(((StringItem) Phone.item(info, "Total Mem:")).getText()) > 0);
    assertTrue(Long.parseLong(((StringItem) Phone.item(info, "Free Mem:")).getText()) > 0);

    Phone.command("Reset");
    assertEquals("System is going to shutdown the application and RESET everything - are you sure??",
        Phone.waitForAlert("Confirm").getString());
    Phone.command("Yes");
    // The app counts as ended once the bridge's current MIDlet is no longer this one.
    Phone.waitFor("the app to end", () -> MIDletBridge.getCurrentMIDlet() != spirit);
    assertNull(RecordStore.listRecordStores());
    assertNotSame(spirit, MIDletBridge.getCurrentMIDlet());
  }
}
