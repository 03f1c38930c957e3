package unnamed;

import ralnevel.FeedSpirit;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * UI for entry display
 *
 */
public final class EntryScreen extends BaseScreen implements KeyListener {

  private FeedItem entry;
  private ArticleView articleView = new ArticleView();
  private int index;
  private static Command clipCommand = new Command("Clip It", Command.SCREEN, 10);
  private static Command unclipCommand = new Command("Unclip It", Command.SCREEN, 10);
  private static Command browseCommand = new Command("Browse It", Command.SCREEN, 11);

  public void setEntry(FeedItem entry, int index) {
    this.entry = entry;
    this.index = index;
  }

  public EntryScreen(FeedSpirit spirit) {
    super(spirit);
    articleView.addCommand(backCommand);
    articleView.addCommand(browseCommand);
    if (isNokia) {
      articleView.addCommand(selectCommand);
    }
    articleView.setCommandListener(this);
    articleView.keyListener = this;
  }

  public Displayable getDisplayable() {
    return articleView;
  }

  /**
   * Throws if setEntry was never called. Marks the entry read and shows only whichever of clip or
   * unclip matches the current clip state.
   */
  public void onShow() {
    if (entry == null) {
      throw new WrappedException("Feed entry is missing.");
    }
    entry.read = true;

    if (FeedSpirit.getStore().clips.contains(entry.guid)) {
      articleView.removeCommand(clipCommand);
      articleView.addCommand(unclipCommand);
    } else {
      articleView.removeCommand(unclipCommand);
      articleView.addCommand(clipCommand);
    }
    // reformat text
    refresh();
  }

  /**
   * Builds the article as a "== i of n articles ==" header, the title, a "-----" rule line, then
   * the description. ArticleView draws the header and rule lines specially, and the newline checks
   * keep each of them on its own line.
   */
  public void refresh() {
    articleView.reset();
    articleView.textColor = Settings.articleColor;
    articleView.font = Settings.font;

    StringBuffer buffer = new StringBuffer("== ").append(index).append(" of ");
    buffer.append(entry.feed.children.size()).append(" articles ==\n");
    buffer.append(entry.title);
    if (!entry.title.endsWith("\n")) {
      buffer.append("\n");
    }
    buffer.append("-----");
    if (entry.description == null || !entry.description.startsWith("\n")) {
      buffer.append("\n");
    }
    buffer.append(entry.description);

    articleView.setText(buffer.toString());
  }

  public void commandAction(Command command, Displayable displayable) {
    try {
      if (command == clipCommand) {
        // Clipping is refused for the template account; dismissing the alert returns to the
        // article view.
        if (Settings.isTemplateAccount()) {
          Alert alert = new Alert("Missing Account Info",
            "Please log in via 'add/delete feeds' menu in order " +
            "to use the clipping feature.", null, AlertType.WARNING);
          alert.setTimeout(Alert.FOREVER);
          spirit.display.setCurrent(alert, articleView);
          return;
        }
        FeedSpirit.getStore().clips.addElement(entry.guid);
        articleView.removeCommand(clipCommand);
        articleView.addCommand(unclipCommand);
      } else if (command == unclipCommand) {
        FeedSpirit.getStore().clips.removeElement(entry.guid);
        articleView.removeCommand(unclipCommand);
        articleView.addCommand(clipCommand);
      } else if (command == browseCommand) {
        try {
          spirit.platformRequest(entry.link);
        } catch (ConnectionNotFoundException e) {
          Alert alert = new Alert("Link of this article is invalid", e.getMessage(), null, AlertType.WARNING);
          alert.setTimeout(Alert.FOREVER);
          spirit.display.setCurrent(alert, articleView);
        }
      } else if (command == backCommand) {
        // Stops the background parse before leaving the screen.
        articleView.cancelParse();
        super.commandAction(command, displayable);
      } else {
        super.commandAction(command, displayable);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public boolean onKey(char code) {
    // && binds tighter than ||: '6' always moves on, but '8' moves on only once the last line is
    // shown. The same holds for '4' and '2' below. index changes even when there is no entry and
    // the screen goes back.
    if (code == '6' || code == '8' && articleView.isLastLineShown()) {
      FeedItem entry = spirit.getBrowseScreen().nextEntry();
      index++;
      if (entry == null) {
        goBack();
      } else {
        this.entry = entry;
        onShow();
      }
      return false;
    }
    if (code == '4' || code == '2' && articleView.isFirstLineShown()) {
      FeedItem entry = spirit.getBrowseScreen().previousEntry();
      index--;
      if (entry == null) {
        goBack();
      } else {
        this.entry = entry;
        onShow();
      }
      return false;
    }
    return true;
  }

  /**
   * Clears the feed's hasNew flag only when every child of the entry's feed is read.
   */
  public void onHide() {
    articleView.cancelParse();
    boolean allRead = true;
    Vector items = entry.feed.children;
    for (int i = 0; i < items.size(); i++) {
      if (!((FeedItem) items.elementAt(i)).read) {
        allRead = false;
        break;
      }
    }
    if (allRead) {
      entry.feed.hasNew = false;
    }
    super.onHide();
  }
}
