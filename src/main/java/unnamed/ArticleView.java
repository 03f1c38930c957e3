/*
 * Shows one entry's text as a scrollable list of lines. setText, refresh and toggleWrap all call
 * reparse, which clears the list, shows a "Parsing ..." line and passes TaskRunner.enqueue a task
 * that splits the text to the current width and adds the lines one by one. Painting starts at
 * firstVisible and goes down. Lines starting with "-----" become a horizontal rule and lines
 * starting with "== " become centered bold headings, and a scrollbar is drawn when there are more
 * items than fit. The parsing flag is shared by the task and cancelParse, and the scrollbar state
 * from the last paint sets the right padding for the next wrap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A ListView specialized for displaying huge amount of text (a single feed entry).
 *
 */
public final class ArticleView extends ListViewBase {

  /**
   * Null makes the parse task return before clear(), so the placeholder line stays.
   */
  private String text;
  private int leftPad;
  /**
   * Taken from scrollbarVisible when the parse task runs, so it reflects the most recent paint; it
   * also shortens horizontal rules.
   */
  private int rightPad;
  private int ruleColor = 0xd8d8d8;
  private static Font headingFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  /**
   * True while the parse task is adding lines; clearing it from cancelParse makes the task stop
   * after the line it is on.
   */
  private boolean parsing = false;

  /**
   * Returns the row height, the larger of the body font height and minItemHeight, for every kind
   * of line, so heading rows also advance by the body font's height.
   */
  private int drawItem(Graphics g, int idx, int yOffset) {
    int h = Math.max(font.getHeight(), minItemHeight);
    String s = getItem(idx).text;
    if (s.startsWith("-----")) {
      // horizontal rule
      yOffset++;
      g.setColor(ruleColor);
      g.drawLine(0, yOffset, getWidth() - rightPad, yOffset);
    } else {
      g.setColor(textColor);
      if (s.startsWith("== ")) {
        g.setFont(headingFont);
        g.drawString(getItem(idx).text, getWidth() / 2, yOffset, Graphics.HCENTER | Graphics.TOP);
      } else {
        g.setFont(font);
        g.drawString(getItem(idx).text, 1, yOffset, Graphics.LEFT | Graphics.TOP);
      }
    }
    return h;
  }

  public synchronized void refresh() {
    super.refresh();
    reparse();
    repaint();
  }

  public void onShow() {
  }

  public void onHide() {
  }

  public void setText(String text) {
    this.text = text;
    reparse();
  }

  /**
   * Synchronized like refresh and toggleWrap, so two reparses cannot interleave their clearing of
   * items; any running parse is cancelled first.
   */
  private synchronized void reparse() {
    if (parsing) {
      cancelParse();
    }
    items.removeAllElements();
    addItem("Parsing ...", null);
    // Sleeps 50 ms after cancelling, before the new task is enqueued.
    Utils.pause();
    TaskRunner.enqueue(new Runnable() {
      public void run() {
        parsing = true;
        rightPad = (scrollbarVisible ? scrollbarWidth : 0);
        if (text == null) {
          return;
        }
        // Example: width 240, leftPad 0 and a visible 6-pixel scrollbar give 240 - 1 - 0 - 6 = 233
        // pixels per line.
        int width = getWidth() - 1 - leftPad - rightPad;
        Vector allLines = splitText(text, width, font, fillLines);
        // Removes the placeholder only once the new lines are ready to add.
        clear();
        for (int i = 0; i < allLines.size(); i++) {
          addItem((String) allLines.elementAt(i), null);
          if (!parsing) {
            break;
          }
          Utils.pause();
        }
        parsing = false;
      }
    });
  }

  /**
   * Only clears the flag; the task notices it at its next check after adding a line.
   */
  public void cancelParse() {
    parsing = false;
    Utils.pause();
  }

  /**
   * fillLines is passed to splitText, so flipping it changes how the text is wrapped on the next
   * parse.
   */
  public synchronized void toggleWrap() {
    fillLines = !fillLines;
    reparse();
    repaint();
  }

  private void paintContent(Graphics g) {
    // fill background
    g.setColor(backgroundColor);
    g.fillRect(0, 0, getWidth(), getHeight());

    int y = 0;
    int bottomY = getHeight();
    int i = firstVisible;
    // stops at the first item that runs past the bottom edge
    while (i < items.size() && (y += drawItem(g, i, y)) <= bottomY) {
      if (showGrid) {
        g.setColor(gridColor);
        g.drawLine(0, y, getWidth(), y);
      }
      i++;
    }

    // figure out bottom index
    lastVisible = i - 1;
    // Only ever grows, so a short final page does not shrink the page size used by the scrollbar.
    visibleCount = Math.max(visibleCount, lastVisible - firstVisible + 1);

    // draw scroll bar
    if (items.size() > visibleCount) {
      scrollbarVisible = true;

      int left = getWidth() - scrollbarWidth;
      g.setColor(scrollbarColor);
      g.drawLine(left, 0, left, getHeight() - 1);
      g.setColor(backgroundColor);
      g.fillRect(left + 1, 0, scrollbarWidth - 1, getHeight() - 1);
      // Example: firstVisible 20, height 300, 100 items gives a bar top of 60; visibleCount 15
      // gives a bar height of 45.
      int barTop = firstVisible * getHeight() / items.size();
      int barHeight = visibleCount * getHeight() / items.size();
      g.setColor(scrollbarColor);
      g.fillRect(left, barTop, scrollbarWidth, barHeight);
    } else {
      scrollbarVisible = false;
    }
  }

  public void paintView(Graphics g) {
    paintContent(g);
  }

  public void scrollDownCommand() {
    scrollDown();
  }

  public void scrollUpCommand() {
    scrollUp();
  }

  public void pageUpCommand() {
    pageUp();
  }

  public void pageDownCommand() {
    pageDown();
  }
}
