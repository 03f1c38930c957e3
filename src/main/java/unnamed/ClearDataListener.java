/*
 * Handles the answer to a clear-data confirmation. On yes it deletes every record store, queues a
 * background rewrite of preferences, clips and feeds from memory, and finishes the loading screen.
 * After any command it shows the loading screen's displayable.
 */
package unnamed;

import ralnevel.FeedSpirit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public final class ClearDataListener implements CommandListener
{
   private final LoadingScreen screen;

   public ClearDataListener( final LoadingScreen screen )
   {
      this.screen = screen;
   }
   
   public final void commandAction( final Command command, final Displayable displayable )
   {
      if( command == BaseScreen.yesCommand )
      {
         // Clear storage here
         final String[] storeIds;
         if( (storeIds = RecordStore.listRecordStores()) != null )
         {
            // Each store is deleted in its own try, so a failure is printed and the remaining
            // stores are still removed.
            for( int i = 0; i < storeIds.length; i++ )
            {
               try
               {
                  RecordStore.deleteRecordStore( storeIds[i] );
               }
               catch( Throwable e )
               {
                  e.printStackTrace();
               }
            }

            // Dump everything and start fresh.
            TaskRunner.enqueue( new Runnable()
            {
               public final void run()
               {
                  FeedStore.savePreferences();
                  FeedStore.saveClips();
                  // Offline caching is switched off during the save so Feed.writeExtra writes a
                  // zero length instead of cached bytes, then the user's setting is restored.
                  final boolean offlineCache = Settings.offlineCache;
                  Settings.offlineCache = false;
                  FeedStore.saveAllFeeds( FeedSpirit.getStore(), true );
                  Settings.offlineCache = offlineCache; // Restore cache setting.
               }
            } );
         }

         this.screen.finish();
      }

      // This also runs for a non-yes command, so declining simply returns to the loading screen.
      this.screen.spirit.display.setCurrent( this.screen.getDisplayable() );
   }
}
