/*
 * Form that edits Settings. onShow copies the current static values into the fields, and onHide
 * copies them back and calls FeedStore.savePreferences, so edits take effect only when the screen
 * is hidden. Each two-option popup uses index 0 for the true or enabled value. The text size
 * choice maps through textSizes and keeps the face and style of the current font.
 */
package unnamed;

import ralnevel.FeedSpirit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for editing the preferences.
 */
public final class SettingsScreen extends BaseScreen {

  /**
   * Whatever it holds is written back to Settings.accountName in onHide.
   */
  private final TextField accountField = new TextField("SpiritID:(ReadOnly)", "", 32, TextField.ANY);
  /**
   * At most three characters, so values parsed in onHide stay between -99 and 999.
   */
  private final TextField maxEntriesField = new TextField("Max Entries/Feed:", "", 3, TextField.NUMERIC);
  private final TextField maxSizeField = new TextField("Max Size(KB)/Feed:", "", 3, TextField.NUMERIC);
  private final ChoiceGroup smartFetchChoice = new ChoiceGroup("Smart Fetch:", ChoiceGroup.POPUP, new String[]{"Newly Updated", "Everything"}, null);
  private final ChoiceGroup compressionChoice = new ChoiceGroup("Data Compression:", ChoiceGroup.POPUP, new String[]{"Enabled", "Disabled"}, null);
  private final ChoiceGroup offlineChoice = new ChoiceGroup("Offline Cache:", ChoiceGroup.POPUP, new String[]{"Enabled", "Disabled"}, null);
  private final ChoiceGroup textSizeChoice = new ChoiceGroup("Text size:", ChoiceGroup.POPUP, new String[]{"small", "medium", "large"}, null);
  /**
   * Same order as the textSizeChoice options, so a choice index maps straight to a Font size.
   */
  private static final int[] textSizes = new int[]{Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
  private final ChoiceGroup lineWrapChoice = new ChoiceGroup("Line wrap:", ChoiceGroup.POPUP, new String[]{"On", "Off"}, null);
  private Form form;


  public SettingsScreen(FeedSpirit spirit) {
    super(spirit);
    form = new Form("Preferences");
    form.append(compressionChoice);
    form.append(smartFetchChoice);
    form.append(maxEntriesField);
    form.append(maxSizeField);
    form.append(offlineChoice);
    form.append(textSizeChoice);
    form.append(lineWrapChoice);
    form.append(accountField);

    form.addCommand(backCommand);
    form.setCommandListener(this);
  }

  public Displayable getDisplayable() {
    return form;
  }

  public void refresh() {
    // no need
  }

  public void onHide() {
    // An empty field keeps the previous value instead of making parseInt fail on an empty string.
    if (maxEntriesField.getString().length() > 0) {
      Settings.maxEntries = Integer.parseInt(maxEntriesField.getString());
    }
    if (maxSizeField.getString().length() > 0) {
      Settings.maxSizeKb = Integer.parseInt(maxSizeField.getString());
    }
    Settings.smartFetch = (smartFetchChoice.getSelectedIndex() == 0);
    Settings.offlineCache = (offlineChoice.getSelectedIndex() == 0);
    Settings.compression = (compressionChoice.getSelectedIndex() == 0);
    // Example: choosing "large", index 2, gives Font.SIZE_LARGE with the existing face and style.
    Settings.font = Font.getFont(Settings.font.getFace(), Settings.font.getStyle(), textSizes[textSizeChoice.getSelectedIndex()]);
    Settings.lineWrap = (lineWrapChoice.getSelectedIndex() == 0);
    // A null field string is stored as an empty name.
    Settings.accountName = (accountField.getString() == null) ? "" : accountField.getString();

    // Saves only after every field has been copied, so one write holds all edits.
    FeedStore.savePreferences();
  }

  public void onShow() {
    accountField.setString(Settings.accountName);
    maxEntriesField.setString(String.valueOf(Settings.maxEntries));
    maxSizeField.setString(String.valueOf(Settings.maxSizeKb));
    smartFetchChoice.setSelectedIndex(Settings.smartFetch ? 0 : 1, true);
    offlineChoice.setSelectedIndex(Settings.offlineCache ? 0 : 1, true);
    compressionChoice.setSelectedIndex(Settings.compression ? 0 : 1, true);
    // If the current size is not in textSizes, the popup keeps its previous selection.
    for (byte i = 0; i < textSizes.length; i++) {
      if (textSizes[i] == Settings.font.getSize()) {
        textSizeChoice.setSelectedIndex(i, true);
        break;
      }
    }
    lineWrapChoice.setSelectedIndex(Settings.lineWrap ? 0 : 1, true);
  }
}
