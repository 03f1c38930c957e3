/*
 * Draws a scrolling list of items, each with an optional radio or check mark, an optional icon and
 * text. Text is either word-wrapped over several lines or kept to one line. On one line, the
 * selected item's text slides sideways, driven by repeated tickScroll calls. paintList draws items
 * from firstVisible down until the screen is full, then records lastVisible and visibleCount and
 * decides whether to show a scrollbar. The scrollbar narrows the text, so paintView repaints when
 * it first appears. Key and visibility events pause and restart the sideways scroll.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckList extends ListViewBase
{
  private int iconWidth;
  private int rightMargin;

  public static Image
      checkboxOff,
      checkboxOn,
      radioOff,
      radioOn;

  /**
   * Loaded once for the class. A failure prints the trace, and images after the failing one are
   * not loaded.
   */
  static
  {
    try
    {
      checkboxOff = Image.createImage("/checkbox0.png");
      checkboxOn = Image.createImage("/checkbox1.png");
      radioOff = Image.createImage("/radiobox0.png");
      radioOn = Image.createImage("/radiobox1.png");
    }
    catch (Throwable tt)
    {
      tt.printStackTrace();
    }
  }

  // checkStyle: 0 = no check mark, 1 = radio buttons, 2 = check boxes (multiple selection)
  public CheckList(byte checkStyle)
  {
    super.fillLines = true;
    this.checkStyle = checkStyle;
    // Example: with a 16 px wide checkbox image, iconWidth is 18.
    iconWidth = (checkStyle == 0 ? 0 : checkboxOff.getWidth()) + 2;
  }

  /**
   * Draws one item with its top at y. Returns the height it used: itemHeight times the number of
   * text lines, e.g. 3 wrapped lines at 14 px give 42.
   */
  private int drawItem(Graphics g, int index, int y)
  {
    // Uses the scrollbar state from the previous paint.
    rightMargin = super.scrollbarVisible ?  super.scrollbarWidth : 0;

    g.setFont(font);

    int itemHeight = Math.max(font.getHeight(), super.minItemHeight);
    // Distance from a line's bottom edge to its middle, used to center the check mark and icon on
    // the first line.
    int vOffset = ((itemHeight >>> 1) + 1);
    ListItem item = getItem(index);
    int textX =  iconWidth + 2
      + (item.icon == null ? 0 : item.icon.getWidth());

    int itemWidth = getWidth() - textX - rightMargin;

    Vector splits;
    if (wrapText)
    {
      splits = ListViewBase.splitText(item.text, itemWidth, font, super.fillLines);
    }
    else
    {
      splits = new Vector();
      splits.addElement(item.text);
    }

    for (int si = 0; si < splits.size(); si++)
    {
      // y moves down before drawing because the text is anchored at its bottom.
      y += itemHeight;

      g.setColor(super.textColor);

      // The selected item is drawn inverted: a bar in the text color with text in the background
      // color.
      if (index == selectedIndex)
      {
        g.setColor(super.textColor);
        g.fillRect(textX, y - itemHeight, itemWidth, itemHeight);
        g.setColor(super.backgroundColor);
      }

      // Only the selected item is shifted left by scrollOffset.
      g.drawString((String) splits.elementAt(si), 2 + textX + 1 - (index == selectedIndex ? scrollOffset : 0),
                   y,
                   Graphics.LEFT | Graphics.BOTTOM);

      // The check mark and icon go only beside the first line of a wrapped item.
      if (si == 0)
        {
          if (checkStyle != 0)
          {
            g.drawImage((checkStyle == 1
                         ? (item.selected ? radioOn : radioOff)
                         : (item.selected ? checkboxOn : checkboxOff)),
                        2,
                        y - vOffset,
                        Graphics.LEFT | Graphics.VCENTER);
          }

          if (item.icon != null)
            g.drawImage(item.icon,
                        iconWidth,
                        y - vOffset,
                        Graphics.LEFT | Graphics.VCENTER);
        } // if
      if (index == selectedIndex)
        g.setColor(super.textColor);
    }
    return itemHeight * splits.size();
  }

  private boolean wrapText = true;
  /**
   * 0 means scrolling is halted. Any positive value counts ticks.
   */
  private int scrollDelay = 1;
  private int scrollPause = 10, scrollStartDelay = 3, scrollStep = 20;
  private int scrollOffset;
  private byte checkStyle;

  public final void tickScroll()
  {
    if (wrapText || getItemCount() == 0)
      return;

    // Post-increment: starting at 1, the first step happens on the 14th tick (old value 14 > 3 +
    // 10). After the reset to 10, each further step comes every 5th tick.
    if (scrollDelay > 0 && scrollDelay++ > scrollStartDelay + scrollPause)
    {
      rightMargin = this.scrollbarVisible ? scrollbarWidth : 0;

      scrollDelay = scrollPause;
      // Scroll

      String str = getItem(selectedIndex).text;
      int visibleSize = getWidth() - iconWidth - rightMargin;
      int scrollLength;
      if ((scrollLength = font.stringWidth(str)) > visibleSize)
      {
        // Example: text 300 px wide, visible width 150. The offset grows by 20 up to 300, then
        // jumps to -150, so the text comes back in from the right.
        scrollOffset += scrollStep;
        if (scrollOffset > scrollLength)
          scrollOffset = 0 - visibleSize;

        repaint();
      }
    }
  }

  /**
   * Pressing a key stops scrolling and puts the text back at its start. Releasing sets the counter
   * to 1, so the full start delay applies again.
   */
  public final void keyPressed(int keyCode)
  {
    // Reset scroll
    scrollOffset = 0;

    // Halt scrolling
    scrollDelay = 0;
    super.keyPressed(keyCode);
  }

  public final void keyReleased(int keyCode)
  {
    // Start scrolling
    scrollDelay = 1;
    super.keyReleased(keyCode);
  }

  public final void showNotify()
  {
    // Resume scroll
    scrollDelay = 1;
    super.showNotify();
  }

  public final void hideNotify()
  {
    // Halt scroll
    scrollDelay = 0;
    super.hideNotify();
  }

  public final void selectCurrent()
  {
    setSelectedIndex(selectedIndex);
  }

  /**
   * For styles 0 and 1 all items are cleared and only the index stays selected. Style 2 only flips
   * that one item.
   */
  private void setSelectedIndex(int index)
  {
    if (checkStyle != 2)
      for (int i = 0; i < getItemCount(); i++)
      {
        setSelected(i, false);
      }

    setSelected(index, checkStyle != 2 || !isSelected(index));
    repaint();
  }

  private boolean isSelected(int index)
  {
    return getItem(index).selected;
  }

  private void setSelected(int index, boolean selected)
  {
    getItem(index).selected = selected;
  }

  public final int getCurrentIndex()
  {
    return selectedIndex;
  }

  /**
   * Line counts change when wrapping changes, so the visible range and selection restart at the
   * top.
   */
  public final void toggleWrap()
  {
    wrapText = !wrapText;

    // Force reformat
    visibleCount = 0;
    firstVisible = 0;
    super.selectedIndex = 0;
    repaint();
  }

  public final void setWrap(boolean wrap)
  {
    // Same reset as toggleWrap, but only when the value really changes, and without a repaint.
    if (wrapText != wrap)
    {
      wrapText = wrap;
      // Force reformat
      visibleCount = 0;
      firstVisible = 0;
      selectedIndex = 0;
    }
  }

  private void paintList(Graphics graphics)
  {
    int gridHeight;

    // Erase background
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    gridHeight = 0;

    // Paint items
    int visibleHeight = getHeight();
    int lastItem = firstVisible;
    // The item that overflows the screen is still drawn, partly cut off, but the loop then stops
    // and does not count it.
    while (lastItem < items.size() && (gridHeight += drawItem(graphics, lastItem, gridHeight)) <= visibleHeight)
    {
      if (showGrid)
      {
        // Draw grid line
        graphics.setColor(gridColor);
        graphics.drawLine(0, gridHeight, getWidth(), gridHeight);
      }

      lastItem++;
    }

    lastVisible = lastItem - 1;
    // visibleCount only grows, so it keeps the most items that have ever fit.
    visibleCount = Math.max(visibleCount, lastVisible - firstVisible + 1);

    if (super.items.size() > visibleCount)
    { // Draw scrollbar
      this.scrollbarVisible = true;

      int scrollX = getWidth() - scrollbarWidth;
      graphics.setColor(scrollbarColor);
      graphics.drawLine(scrollX, 0, scrollX, getHeight() - 1);

      graphics.setColor(backgroundColor);
      graphics.fillRect(scrollX + 1, 0, scrollbarWidth - 1, getHeight() - 1);

      // Example: 10 items on a 200 px screen with index 3 selected gives a thumb at y 60 that is
      // 20 px tall. With integer division, more items than pixels gives a height of 0.
      int scrollHeight = selectedIndex * getHeight() / super.items.size();
      int barHeight = getHeight() / super.items.size();

      graphics.setColor(scrollbarColor);
      graphics.fillRect(scrollX, scrollHeight, scrollbarWidth, barHeight);
    }
    else
    { // Don't draw scrollbar
      this.scrollbarVisible = false;
    }
  }

  public final void paintView(Graphics graphics)
  {
    boolean wasScrollable = this.scrollbarVisible;

    paintList(graphics);
    // The first pass drew the text at full width. A second pass redraws it leaving room for the
    // newly shown scrollbar.
    if (wasScrollable == false && this.scrollbarVisible)
    {
      // First paint established the presence of a scrollbar. Repaint.
      paintList(graphics);
    }
  }

  public final void moveToTop()
  {
    scrollToTop();
  }

  public final void moveToBottom()
  {
    scrollToBottom();
  }

  public final void pageUp()
  {
    scrollPageUp();
  }

  public final void pageDown()
  {
    scrollPageDown();
  }
}
