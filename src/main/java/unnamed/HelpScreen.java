/*
 * Builds a fixed form listing the keypad keys and usage tips, with a back command. refresh does
 * nothing because the content never changes.
 */
package unnamed;

import ralnevel.FeedSpirit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpScreen extends BaseScreen
{
	private Form helpForm;

	public HelpScreen(FeedSpirit spiritMIDlet)
	{
		super(spiritMIDlet);

		helpForm = new Form("Help");


		// Key help, one key group per line.
		StringBuffer buff = new StringBuffer()
			  .append(" 5: Action/Select\n")
			  .append(" 2,8,4,6: up,down,left,right\n")
			  .append(" 1,7: Move to top/bottom\n")
			  .append(" 3: Toggle text size\n")
			  .append(" 9: Toggle line/word wrap\n")
			  .append(" #: Toggle grid\n")
			  .append("Press and hold any key to repeat its action.\n");

			// Each StringItem pairs a section label with its text.
			helpForm.append(new StringItem("--- Keys ---", buff.toString()));

			helpForm.append(new StringItem("--- Tips ---", "\n"));
			helpForm.append(new StringItem("1) Add/Delete Feeds: ", "To simplify the job and overcome the awkward of typing in phone keypad, feeds are just synchronized with the subscriptions in your readerhub.example account.\nAll you need is to add them via http://www.readerhub.example with a computer browser, then come back to FeedSpirit Mobile and do the sync."));
						helpForm.append(new StringItem("2) Clipping: ", "You may clip any article that interests you and send them to your gateway account for further reading using your PC's browser.\n"));
						helpForm.append(new StringItem("3) Offline Reading: ", "Offline Reading feature should NOT be enabled on low-end phones without sufficient Java storage. Once enabled, you may config it in menu \"Browse Feeds\" and select which feeds to be stored in-phone so as to survive between power-offs.\n"));
						helpForm.append(new StringItem("4) Smart Fetch: ", "Once set it to 'Newly Updated', the reader will only retrieve the newly added articles that haven't been delivered to your phone. It saves data usage but will override the existing feeds content no matter you have finished reading or not.\n"));

		helpForm.addCommand(backCommand);

		// Commands go to the commandAction inherited from BaseScreen, since this class does not
		// override it.
		helpForm.setCommandListener(this);
	}

	public final Displayable getDisplayable()
	{
		return helpForm;
	}

	public final void refresh()
	{
	}

}
