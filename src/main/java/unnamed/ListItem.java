package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A row of a ListViewBase.
 */
public final class ListItem {
  public String text;
  public Image icon;
  /**
   * Check state of the row; addItem(text, icon) leaves it false.
   */
  public boolean selected;
}
