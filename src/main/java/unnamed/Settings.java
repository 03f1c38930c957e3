/*
 * Holds the preferences as static fields shared by the whole program. At class load it builds an
 * encoded platform name and loads the icons. Preferences are serialized through the Persistable
 * methods of the instance from getInstance. writeState writes VERSION and then each field in a
 * fixed order. readState rejects any other version and reads the fields back in that same order,
 * so a new field must go at the same position in both. The extra sections write and read nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Preference values that need to persist.
 *
 */
public final class Settings implements Persistable {

  /**
   * Must change whenever the writeState layout changes; on a mismatch readState throws before
   * assigning anything, so the current values stay.
   */
  private static final int VERSION = 2;
  public static Image checkIcon;
  public static Image dotIcon;
  public static Image docIcon;
  public static Image newIcon;
  public static Image alertIcon;
  public static Image rssIcon;
  public static Image groupIcon;
  public static Image helpIcon;
  public static Image statsIcon;
  public static Image configIcon;
  public static Image atIcon;
  public static Image clipIcon;
  /**
   * Null makes isTemplateAccount false for every account name.
   */
  public static String templateAccount = null;

  public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static int articleColor = 0;
  public static int foregroundColor = 0x185184;
  public static boolean lineWrap = false;
  public static int fetchTimeout = 20 * 1000;
  public static boolean offlineCache = false;
  public static boolean smartFetch = true;
  public static String accountName = "demo";
  public static int maxEntries =25;
  public static String proxy = "";
  public static int maxSizeKb = 20;
  public static boolean storageFull = false;
  public static boolean compression = false;
  public static String platform;

  static {
    platform = System.getProperty("microedition.platform");
    try {
      // A missing property becomes "Unknown", and an encoding failure becomes "Error" instead of
      // aborting class loading.
      platform = (platform == null) ? "Unknown" : UrlEncoder.encode(platform);
    } catch (Throwable t) {
      t.printStackTrace();
      platform = "Error";
    }

    // One failing load skips the rest, so every icon after it stays null.
    try {
      checkIcon = Image.createImage("/check.png");
      dotIcon = Image.createImage("/dot.png");
      docIcon = Image.createImage("/doc.png");
      newIcon = Image.createImage("/new.png");
      alertIcon = Image.createImage("/alert.png");
      rssIcon = Image.createImage("/rss.png");
      groupIcon = Image.createImage("/group.png");
      helpIcon = Image.createImage("/help.png");
      statsIcon = Image.createImage("/stats.png");
      configIcon = Image.createImage("/config.png");
      atIcon = Image.createImage("/at.png");
      clipIcon = Image.createImage("/clip.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static Settings instance;

  /**
   * Created lazily and without locking; the object has no fields of its own, so every instance
   * saves and loads the same static values.
   */
  public static Settings getInstance() {
    if (instance == null) {
      instance = new Settings();
    }
    return instance;
  }

  public void writeState(DataOutputStream out) throws IOException {
    out.writeInt(VERSION);
    // The font is stored as face, style and size and rebuilt with Font.getFont when read.
    out.writeInt(font.getFace());
    out.writeInt(font.getStyle());
    out.writeInt(font.getSize());
    out.writeInt(articleColor);
    out.writeInt(foregroundColor);
    out.writeBoolean(lineWrap);
    out.writeInt(fetchTimeout);
    out.writeBoolean(offlineCache);
    out.writeBoolean(smartFetch);
    out.writeUTF(accountName);
    out.writeInt(maxEntries);
    out.writeUTF(proxy);
    out.writeInt(maxSizeKb);
    out.writeBoolean(storageFull);
    out.writeBoolean(compression);
  }

  public void writeExtra(DataOutputStream out) throws IOException {
  }

  public void readState(DataInputStream in) throws IOException {
    if (VERSION != in.readInt()) {
      throw new IOException("Persistent version doesn't match, resurrection failed.");
    }
    // Java evaluates arguments left to right, so face, style and size are read in the order
    // writeState wrote them.
    font = Font.getFont(in.readInt(), in.readInt(), in.readInt());
    articleColor = in.readInt();
    foregroundColor = in.readInt();
    lineWrap = in.readBoolean();
    fetchTimeout = in.readInt();
    offlineCache = in.readBoolean();
    smartFetch = in.readBoolean();
    accountName = in.readUTF();
    maxEntries = in.readInt();
    proxy = in.readUTF();
    maxSizeKb = in.readInt();
    storageFull = in.readBoolean();
    compression = in.readBoolean();
  }

  public void readExtra(DataInputStream in) throws IOException {
  }

  /**
   * True only when templateAccount is set and equals accountName.
   */
  public static boolean isTemplateAccount() {
    if (templateAccount == null || !templateAccount.equals(accountName)) {
      return false;
    }
    return true;
  }

  public static boolean isDemoAccount() {
    return "demo".equals(accountName);
  }
}
