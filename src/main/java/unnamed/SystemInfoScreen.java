/*
 * Shows memory and record-store usage and offers a full reset. onShow calls refresh, which queues
 * this object on TaskRunner. run then gathers the numbers, fills the four items and puts the form
 * on screen. Reset asks for confirmation first; Yes deletes every record store and ends the
 * MIDlet, and any other answer returns to the form.
 */
package unnamed;

import ralnevel.FeedSpirit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public final class SystemInfoScreen extends BaseScreen implements Runnable
{
	public Form infoForm;
	private StringItem freeMemItem = new StringItem("Free Mem:", "-"),
			  totalMemItem = new StringItem("Total Mem:", "-"),
			  storageUsedItem = new StringItem("Storage Used:", "-"),
			  storageFreeItem = new StringItem("Storage Free:", "-");

	private static final Command resetCommand = new Command("Reset", Command.SCREEN, 10);

	public SystemInfoScreen(FeedSpirit spiritMIDlet)
	{
		super(spiritMIDlet);

		infoForm = new Form("System Info");
		infoForm.append(totalMemItem);
		infoForm.append(freeMemItem);
		infoForm.append(storageUsedItem);
		infoForm.append(storageFreeItem);

		infoForm.addCommand(backCommand);
		infoForm.addCommand(resetCommand);

		infoForm.setCommandListener(this);
	}

	public final Displayable getDisplayable()
	{
		return infoForm;
	}

	public final void onShow()
	{
		refresh();
	}

	public final void commandAction(Command cmd, Displayable disp)
	{
		try
		{
			if (cmd == resetCommand)
			{
				showConfirm("System is going to shutdown the application and RESET everything - are you sure??", new CommandListener()
{
					public final void commandAction(Command cmd, Displayable disp)
{
						if (cmd == yesCommand)
						{
							String[] stores;
							if ((stores = RecordStore.listRecordStores()) != null)
							{
								// Each store is deleted on its own, so one failure does not stop
								// the rest.
								for (int i = 0; i < stores.length; i++)
								{
									try
									{
										RecordStore.deleteRecordStore(stores[i]);
									}
									catch (Throwable tt)
									{
										tt.printStackTrace();
									}
								}
							}

							spirit.notifyDestroyed();

						}
						else
							spirit.display.setCurrent(infoForm);
					}
				});

			}
			else
				super.commandAction(cmd, disp);
		}
		catch (Throwable tt)
		{
			tt.printStackTrace();
		}
	}

	public final void refresh()
	{
		TaskRunner.enqueue(this);
	}

	public final void run()
	{
		// Memory is collected first so free memory leaves out reclaimable garbage.
		Runtime.getRuntime().gc();

		freeMemItem.setText(String.valueOf(Runtime.getRuntime().freeMemory()));
		totalMemItem.setText(String.valueOf(Runtime.getRuntime().totalMemory()));

		// Check storage

		String[] stores;
		RecordStore store;
		// available keeps the figure from the last store opened.
		int totalUsed = 0, available = 0, storeSize;
		if ((stores = RecordStore.listRecordStores()) != null)
		{
			for (int i = 0; i < stores.length; i++)
			{
				store = null;

				try
				{
					// Opened with createIfNecessary false, so a listed store is never created
					// here.
					if ((store = RecordStore.openRecordStore(stores[i], false)) != null)
					{
						storeSize = store.getSize();
						totalUsed += storeSize;
						available = store.getSizeAvailable();

						Log.info(stores[i] + " : " + storeSize + " / " + available);
					}
				}
				catch (Throwable tt)
				{
					tt.printStackTrace();
				}
				finally
				{
					// Closed in finally so a failed read still releases the store.
					if (store != null)
						try
						{
							store.closeRecordStore();
						}
						catch (Throwable tt)
						{
						}
				}

			}
		}

		// Example: 2500 bytes shows "3K", and 0 bytes shows "1K". Free space shows "?" when no
		// store reported any.
		storageUsedItem.setText((totalUsed / 1000 + 1) + "K");
		storageFreeItem.setText((available == 0 ? "?" : (available / 1000 + 1) +
				 "K"));

		super.spirit.display.setCurrent(infoForm);
	}

}
