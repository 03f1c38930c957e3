/*
 * Starts the app, answers the Exit confirm with Yes, and waits until the emulator's current MIDlet
 * is no longer this app.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import ralnevel.FeedSpirit;

/** Exit ends the app (of this JVM). */
public class ExitTest {

  @Test
  public void exitYesEndsTheApp() throws Exception {
    FeedSpirit spirit = Phone.start();
    Phone.command("Exit");
    Phone.waitForAlert("Confirm");
    Phone.command("Yes");
    Phone.waitFor("the app to end", () -> MIDletBridge.getCurrentMIDlet() != spirit);
  }
}
