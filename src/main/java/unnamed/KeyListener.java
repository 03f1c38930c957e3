/*
 * Callback for a key press; the returned boolean tells `BaseScreen.commandAction` whether to go on
 * to select the current list item.
 */
package unnamed;

public interface KeyListener {
	boolean onKey(char key);
}
