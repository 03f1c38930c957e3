package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas of text rows (ListItem) with the phone keys of the Help screen:
 * the base of CheckList and ArticleView.
 */
public abstract class ListViewBase extends Canvas {

  /**
   * Order of the '3' key's cycle: small, medium, large, then small again.
   */
  private static final int[] fontSizes = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

  public Vector items = new Vector();
  public Font font = Settings.font;
  public int textColor = Settings.foregroundColor;
  public int backgroundColor = 0xffffff;
  public int gridColor = 0xd8d8d8;
  public int scrollbarColor = 0x808080;
  public int scrollbarWidth = 4;
  public int minItemHeight;
  public boolean fillLines;
  public boolean showGrid;
  public boolean scrollbarVisible;
  public int selectedIndex;
  public int firstVisible;
  public int lastVisible;
  public int visibleCount;
  public KeyListener keyListener;
  private Timer timer;

  public abstract void paintView(Graphics g);

  public abstract void toggleWrap();

  public final void paint(Graphics g) {
    paintView(g);
  }

  public final void addItem(String text, Image icon) {
    addItem(text, icon, false);
  }

  public final void addItem(String text, Image icon, boolean selected) {
    ListItem item = new ListItem();
    item.text = text;
    item.icon = icon;
    item.selected = selected;
    items.addElement(item);
    repaint();
  }

  public final void clear() {
    items.removeAllElements();
    selectedIndex = 0;
    firstVisible = 0;
    repaint();
  }

  public final ListItem getItem(int index) {
    return (ListItem) items.elementAt(index);
  }

  public final int getItemCount() {
    return items.size();
  }

  /**
   * The lines of the text that fit the width, split at '\n'. With fillLines a
   * line breaks at the last character that fits, else at the last space.
   */
  public static Vector splitText(String text, int width, Font font, boolean fillLines) {
    Vector lines = new Vector();
    int start = 0;
    // The <= makes an empty text give one empty line, and a trailing '\n' give an empty last line.
    while (start <= text.length()) {
      int newline = text.indexOf('\n', start);
      String line = text.substring(start, newline == -1 ? text.length() : newline);
      while (font.stringWidth(line) > width) {
        int end = line.length();
        // Stops at 1 so each pass takes at least one character, even one wider than the width, and
        // the loop always moves on.
        while (end > 1 && font.stringWidth(line.substring(0, end)) > width) {
          end--;
        }
        int space = fillLines ? -1 : line.lastIndexOf(' ', end);
        // A space at index 0 is ignored, so no empty line is cut. For example, "hello world" where
        // "hello wo" fits gives end 8, space 5, end 6: "hello", then "world".
        if (space > 0) {
          end = space + 1;
        }
        lines.addElement(line.substring(0, end).trim());
        line = line.substring(end);
      }
      lines.addElement(line);
      if (newline == -1) {
        break;
      }
      start = newline + 1;
    }
    return lines;
  }

  /** Back to the top, wrapped as the Line wrap preference says. */
  public void reset() {
    selectedIndex = 0;
    firstVisible = 0;
    visibleCount = 0;
    fillLines = Settings.lineWrap;
  }

  /** The layout is measured again at the next paint. */
  public void refresh() {
    visibleCount = 0;
  }

  /** The last line is on screen. */
  public final boolean isLastLineShown() {
    return lastVisible >= items.size() - 1;
  }

  /** The first line is on screen. */
  public final boolean isFirstLineShown() {
    return firstVisible == 0;
  }

  public void selectCurrent() {
  }

  public void tickScroll() {
  }

  public void scrollUpCommand() {
    select(selectedIndex - 1);
  }

  public void scrollDownCommand() {
    select(selectedIndex + 1);
  }

  public void pageUpCommand() {
    pageUp();
  }

  public void pageDownCommand() {
    pageDown();
  }

  public void moveToTop() {
    scrollToTop();
  }

  public void moveToBottom() {
    scrollToBottom();
  }

  public final void scrollToTop() {
    select(0);
  }

  public final void scrollToBottom() {
    select(items.size() - 1);
  }

  public final void scrollPageUp() {
    select(selectedIndex - Math.max(1, visibleCount));
  }

  public final void scrollPageDown() {
    select(selectedIndex + Math.max(1, visibleCount));
  }

  /** Moves the view a line up within the text. */
  public final void scrollUp() {
    // Moves only the view; the highlighted row stays as it is.
    firstVisible = Math.max(0, firstVisible - 1);
  }

  /** Moves the view a line down within the text. */
  public final void scrollDown() {
    if (lastVisible < items.size() - 1) {
      firstVisible++;
    }
  }

  /** Moves the view a page up within the text. */
  public void pageUp() {
    firstVisible = Math.max(0, firstVisible - Math.max(1, visibleCount));
  }

  /** Moves the view a page down within the text. */
  public void pageDown() {
    if (lastVisible < items.size() - 1) {
      // Capped so firstVisible never passes the last row's index.
      firstVisible = Math.min(firstVisible + Math.max(1, visibleCount), items.size() - 1);
    }
  }

  /** Highlights a row, and scrolls so that it stays on screen. */
  private void select(int index) {
    // Clamped to the rows; with no rows selectedIndex becomes 0. lastVisible is the value from the
    // last paint.
    selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
    if (selectedIndex < firstVisible) {
      firstVisible = selectedIndex;
    } else if (selectedIndex > lastVisible) {
      // Scrolls by as many rows as the target lies below the view. With rows 0 to 9 shown,
      // selecting 11 sets firstVisible to 2.
      firstVisible = Math.max(0, firstVisible + selectedIndex - lastVisible);
    }
  }

  protected void keyPressed(int keyCode) {
    char key;
    // KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND equal the codes of '0' to '9', '*' and '#'. The
    // arrows are mapped to keypad digits so that one switch serves both.
    if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
      key = (char) keyCode;
    } else {
      switch (getGameAction(keyCode)) {
        case UP: key = '2'; break;
        case DOWN: key = '8'; break;
        case LEFT: key = '4'; break;
        case RIGHT: key = '6'; break;
        case FIRE: key = '5'; break;
        default: return;
      }
    }
    // The listener sees each key first; returning false skips the default action below.
    if (keyListener != null && !keyListener.onKey(key)) {
      return;
    }
    switch (key) {
      case '2': scrollUpCommand(); break;
      case '8': scrollDownCommand(); break;
      case '4': pageUpCommand(); break;
      case '6': pageDownCommand(); break;
      case '1': moveToTop(); break;
      case '7': moveToBottom(); break;
      case '5': selectCurrent(); break;
      case '9': toggleWrap(); break;
      case '#': showGrid = !showGrid; break;
      case '3':
        int size = 0;
        // The font's size must be one of fontSizes, or the index runs past the array.
        while (fontSizes[size] != font.getSize()) {
          size++;
        }
        font = Font.getFont(font.getFace(), font.getStyle(), fontSizes[(size + 1) % fontSizes.length]);
        // A new font changes the line heights, so the layout is measured again.
        refresh();
        break;
    }
    repaint();
  }

  protected void keyRepeated(int keyCode) {
    // A held key acts as repeated presses.
    keyPressed(keyCode);
  }

  protected void showNotify() {
    // Ticks every 100 ms only while the canvas is shown; hideNotify cancels the timer.
    timer = new Timer();
    timer.schedule(new TimerTask() {
      public void run() {
        tickScroll();
      }
    }, 100, 100);
  }

  protected void hideNotify() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
}
