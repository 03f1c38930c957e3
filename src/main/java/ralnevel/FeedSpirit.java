/*
 * Runs as the MIDlet entry point. The constructor takes the Display, reads the version property
 * and starts a TaskRunner. startApp then loads preferences, clips and the feed registry, settles
 * the demo account name, and pushes the main screen. The registry and four screens (loading,
 * browse, main, entry) are created lazily, held in static fields and reused. Every other screen is
 * built new on each call.
 */
package ralnevel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BaseScreen;
import unnamed.BrowseScreen;
import unnamed.EntryScreen;
import unnamed.FeedRegistry;
import unnamed.FeedSelectScreen;
import unnamed.FeedStore;
import unnamed.AboutScreen;
import unnamed.HelpScreen;
import unnamed.LoadingScreen;
import unnamed.Log;
import unnamed.LoginScreen;
import unnamed.MainScreen;
import unnamed.OfflineSelectScreen;
import unnamed.Settings;
import unnamed.SettingsScreen;
import unnamed.SyncScreen;
import unnamed.SystemInfoScreen;
import unnamed.TaskRunner;

public final class FeedSpirit extends MIDlet
{

	public Display display;
	/**
	 * Static, so a cached screen is created once on first request and then shared by every later
	 * caller.
	 */
	private static LoadingScreen loadingScreen;
	private static BrowseScreen browseScreen;
	private static EntryScreen entryScreen;
	private static MainScreen mainScreen;
	public static String appVersion;
	private static TaskRunner updater;
	private static FeedRegistry store;

	public FeedSpirit()
	{
		display = Display.getDisplay(this);
		appVersion = getAppProperty("MIDlet-Version");

		// The task runner is started here in the constructor, so it is already running when
		// startApp begins.
		updater = new TaskRunner(this);
		updater.start();
	}

	/**
	 * Synchronized so two threads calling at once for the first time load the registry only once.
	 * Every later call returns that same object.
	 */
	public static synchronized FeedRegistry getStore()
	{
		if (store == null)
			store = FeedStore.loadFeeds();
			
		return store;
	}

	public final void startApp() throws MIDletStateChangeException
	{
		Settings.templateAccount = this.getAppProperty("FeedSpirit-Template");

		getLoadingScreen().showWait("Loading ... ", 2);

		FeedStore.loadPreferences();
		FeedStore.loadClips();

		// Called only for its side effect: the feeds are loaded before the main screen is shown.
		getStore();

		if (Settings.isDemoAccount())
		{
			// A blank or whitespace-only property counts as absent, so "demo" is used as the
			// template name instead.
			if (Settings.templateAccount != null && Settings.templateAccount.trim().length() > 0)
				Settings.accountName = Settings.templateAccount;
			else
			{
				Settings.templateAccount = "demo";
			}
		}

		// The main screen is asked to push itself onto its own screen stack.
		getMainScreen().pushScreen(getMainScreen());

		Log.info("Spirit is started.");
	}

	public final void pauseApp()
	{
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
	}

	/**
	 * new* methods return a fresh screen on every call, unlike the caching get* methods.
	 */
	public final LoginScreen newLoginScreen()
	{
		return new LoginScreen(this);
	}

	public final BrowseScreen getBrowseScreen()
	{
		if (browseScreen == null)
			browseScreen = new BrowseScreen(this);

		return browseScreen;
	}

	public final LoadingScreen getLoadingScreen()
	{
		if (loadingScreen == null)
			loadingScreen = new LoadingScreen(this);

		return loadingScreen;
	}

	public final MainScreen getMainScreen()
	{
		if (mainScreen == null)
			mainScreen = new MainScreen(this);

		return mainScreen;
	}

	public final SettingsScreen newSettingsScreen()
	{
		return new SettingsScreen(this);
	}

	public final EntryScreen getEntryScreen()
	{
		if (entryScreen == null)
			entryScreen = new EntryScreen(this);
		return entryScreen;
	}

	public final SyncScreen newSyncScreen()
	{
		return new SyncScreen(this);
	}

	public final SystemInfoScreen newSystemInfoScreen()
	{
		return new SystemInfoScreen(this);
	}

	public final HelpScreen newHelpScreen()
	{
		return new HelpScreen(this);
	}

	public final AboutScreen newAboutScreen()
	{
		return new AboutScreen(this);
	}

	public final FeedSelectScreen newFeedSelectScreen()
	{
		return new FeedSelectScreen(this);
	}

	public final BaseScreen newOfflineSelectScreen()
	{
		return new OfflineSelectScreen(this);
	}
}
