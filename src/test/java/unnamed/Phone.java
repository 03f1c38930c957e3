package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import ralnevel.FeedSpirit;

/** FeedSpirit started in MicroEmulator's headless host, and the keys of its phone. */
final class Phone {

  /**
   * One MIDlet serves every test class in the JVM; the tests share its screens and static state.
   */
  static FeedSpirit spirit;

  /** Starts the MIDlet once a JVM and waits for the main menu. */
  static synchronized FeedSpirit start() {
    if (spirit == null) {
      // The MIDlet must come from the system class loader: the cast below, and the tests' writes
      // to static Settings, only reach it if its classes are the ones the tests use.
      Headless.main(new String[] {"ralnevel.FeedSpirit", "--usesystemclassloader",
          "--propertiesjad", "src/main/resources/FeedSpirit.jad"});
      spirit = (FeedSpirit) MIDletBridge.getCurrentMIDlet();
      waitFor("the main menu", () -> current() == spirit.getMainScreen().list);
    }
    return spirit;
  }

  /** Starts the FeedGateway stand-in once a JVM; every HttpConnection goes to it. */
  static synchronized void startGateway() throws Exception {
    // A set proxy port marks the gateway as started. The port is read back from the gateway rather
    // than assumed.
    if (System.getProperty("http.proxyPort") == null) {
      Object gateway = Class.forName("FeedGateway").getMethod("start", int.class).invoke(null, 0);
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(gateway.getClass().getMethod("port").invoke(gateway)));
    }
  }

  static Displayable current() {
    return Display.getDisplay(spirit).getCurrent();
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, Condition condition) {
    // Every wait gives up after 15 seconds.
    long end = System.currentTimeMillis() + 15000;
    try {
      while (!condition.holds()) {
        if (System.currentTimeMillis() > end) {
          // The message names the screen on show, so a timeout tells where the app ended up.
          throw new AssertionError("timed out waiting for " + what + "; showing " + describe(current()));
        }
        Thread.sleep(20);
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Waits until the display events queued before now are handled. */
  static void settle() {
    // The array lets the lambda set a flag that the waiting thread reads.
    final boolean[] done = new boolean[1];
    // callSerially runs after the events queued before it, so the flag means those have been
    // handled.
    Display.getDisplay(spirit).callSerially(() -> done[0] = true);
    waitFor("the display events", () -> done[0]);
  }

  /**
   * Keeps the display's event thread busy until the returned Runnable runs: setCurrent of a
   * screen waits in its queue meanwhile, as on a busy phone, while an alert shows at once.
   */
  static Runnable holdDisplay() throws InterruptedException {
    CountDownLatch held = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    Display.getDisplay(spirit).callSerially(() -> {
      held.countDown();
      try {
        release.await();
      } catch (InterruptedException e) {
        // released
      }
    });
    // The method returns only once the event thread is inside the blocking task, so callers know
    // the display is held.
    held.await();
    return release::countDown;
  }

  /** Shows the screen, as its app would. */
  static void show(Displayable screen) {
    Display.getDisplay(spirit).setCurrent(screen);
    // setCurrent may take effect later on the event thread, so the queue is settled before the
    // check.
    settle();
    waitForScreen(screen);
  }

  static Displayable waitForScreen(Displayable screen) {
    waitFor(describe(screen), () -> current() == screen);
    return screen;
  }

  static Displayable waitFor(Class type, String title) {
    waitFor(type.getSimpleName() + " " + title, () -> type.isInstance(current()) && title.equals(current().getTitle()));
    return current();
  }

  static Alert waitForAlert(String title) {
    waitFor("alert " + title, () -> current() instanceof Alert && title.equals(current().getTitle()));
    return (Alert) current();
  }

  /** Waits until the work queued on TaskRunner before now is done. */
  static void drain() {
    final boolean[] done = new boolean[1];
    TaskRunner.enqueue(() -> done[0] = true);
    waitFor("the task queue", () -> done[0]);
  }

  /** Presses a phone key on the list or article shown. */
  static void key(char key) {
    // Settling first makes the key go to the screen that earlier events put up. Anything but a
    // ListViewBase on show fails the cast.
    settle();
    ((ListViewBase) current()).keyPressed(key);
  }

  /** Chooses the command of that label on the screen shown. */
  static void command(String label) throws Exception {
    settle();
    Displayable shown = current();
    // MIDP has no public way to read a screen's commands or listener, so the host's declared
    // methods are opened by reflection.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    Vector all = (Vector) commands.invoke(shown);
    for (int i = 0; i < all.size(); i++) {
      Command c = (Command) all.elementAt(i);
      // The first command with a matching label is chosen.
      if (c.getLabel().equals(label)) {
        ((CommandListener) listener.invoke(shown)).commandAction(c, shown);
        return;
      }
    }
    throw new AssertionError("no command " + label + " on " + describe(shown));
  }

  /** The item of a form by its label. */
  static Item item(Form form, String label) {
    for (int i = 0; i < form.size(); i++) {
      // Items without a label never match.
      if (label.equals(form.get(i).getLabel())) {
        return form.get(i);
      }
    }
    throw new AssertionError("no item " + label);
  }

  /** The texts of a list's rows. */
  static String rows(ListViewBase list) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < list.getItemCount(); i++) {
      // Rows are joined with '|' and the first has no bar before it; an empty list gives "".
      out.append(i == 0 ? "" : "|").append(list.getItem(i).text);
    }
    return out.toString();
  }

  /** Throws a checked exception where the signature doesn't declare it, as a phone may. */
  @SuppressWarnings("unchecked")
  static <T extends Throwable> void sneak(Throwable t) throws T {
    // The cast to T is erased and never checked, so a checked exception leaves a method that does
    // not declare it.
    throw (T) t;
  }

  static String describe(Displayable d) {
    if (d instanceof Alert) {
      return "alert " + d.getTitle() + ": " + ((Alert) d).getString();
    }
    return d == null ? "nothing" : d.getClass().getSimpleName() + " " + d.getTitle();
  }
}
