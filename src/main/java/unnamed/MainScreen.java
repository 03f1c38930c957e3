/*
 * Shows the top-level menu and turns a '5' key press on an entry into navigation by pushing the
 * matching screen. The clip command shows a wait screen and queues this object on the task runner.
 * Its run method then posts every stored clip id over HTTP and shows an alert above the menu
 * reporting success, the server's message, or that no clips exist. Only a successful send empties
 * the clip list and saves it.
 */
package unnamed;

import ralnevel.FeedSpirit;

import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class MainScreen extends BaseScreen implements KeyListener, Runnable
{
   public CheckList list = new CheckList( (byte) 0 );

   private static final Command clipCommand = new Command( "Clipping", Command.SCREEN, 10 );

   public MainScreen( final FeedSpirit spirit )
   {
      super( spirit );

      this.list.addCommand( BaseScreen.exitCommand );
      this.list.addCommand( clipCommand );

      // Devices flagged as Nokia get an extra select command on the list.
      if( BaseScreen.isNokia )
      {
         this.list.addCommand( BaseScreen.selectCommand );
      }

      this.list.setCommandListener( this );
      // Key presses on the list are routed to onKey, commands to commandAction.
      this.list.keyListener = this;

      this.list.setWrap( false );
      this.list.setTitle( "FeedSpirit " + FeedSpirit.appVersion );
      // The order of these six items fixes the indexes onKey switches on: 0 browse, 1 add/delete,
      // 2 preference, 3 stats, 4 help, 5 about.
      this.list.addItem( "Browse Feeds", Settings.rssIcon );
      this.list.addItem( "Add/Delete Feeds", Settings.groupIcon );
      this.list.addItem( "Preference", Settings.configIcon );
      this.list.addItem( "System Stats", Settings.statsIcon );
      this.list.addItem( "Help", Settings.helpIcon );
      this.list.addItem( "About", Settings.atIcon );
   }

   public final void run()
   {
      // The alert starts as the no-clips message and is rewritten in place after the HTTP
      // exchange; with an empty clip list it is shown unchanged.
      final Alert alert = new Alert(
         "No clips found",
         "Please clip articles, while browsing, that interest you before sending them to your gateway account for further review.",
         Settings.clipIcon,
         AlertType.INFO );
      alert.setTimeout( Alert.FOREVER );

      final Vector clips = FeedSpirit.getStore().clips;
      if( clips.size() > 0 )
      {
         final StringBuffer uriBuilder = new StringBuffer()
            .append( BaseScreen.baseUrl )
            .append( "FeedGateway/clipDialog.go?DIALOG-EVENT-batchAdd=1&uid=" )
            .append( Settings.accountName.trim() );
         final StringBuffer postParams = new StringBuffer( "eids=" );
         for( int i = 0; i < clips.size(); i++ )
         {
            // Each clip is followed by a comma, so two clips a and b give "eids=a,b,".
            postParams.append( clips.elementAt( i ) ).append( "," );
         }
         
         HttpConnection http = null;
         try
         {
            final String uri = uriBuilder.toString();
            final String params = postParams.toString();

            Log.debug( uri );
            http = (HttpConnection) Connector.open( uri );
            http.setRequestMethod( HttpConnection.POST );
            http.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            // The body is the form-encoded parameter string, and its headers must be set before
            // the output stream is opened.
            http.setRequestProperty( "Content-Length", String.valueOf( params.length() ) );

            final OutputStream out = http.openOutputStream();
            try
            {
               out.write( params.getBytes() );
            }
            finally
            {
               out.close();
            }

            // Reading the response code completes the request; only 200 counts as success, and any
            // other code shows the server's response message.
            final int code = http.getResponseCode();
            if( HttpConnection.HTTP_OK == code )
            {
               alert.setTitle( "Sent successfully" );
               alert.setString( "Clips have been sent to your reader.example account for future review." );
               alert.setImage( Settings.checkIcon );
               // Clips are cleared and the empty list saved only after the server accepted them,
               // so a rejected send keeps them for another try.
               clips.removeAllElements();
               FeedStore.saveClips();
            }
            else
            {
               alert.setTitle( "Error" );
               alert.setString( http.getResponseMessage() );
               alert.setImage( Settings.alertIcon );
            }
         }
         catch( Exception e )
         {
            // A connection or write failure is rethrown unchecked, so no alert is shown; the
            // finally block still closes the connection.
            throw Utils.toRuntime( e );
         }
         finally
         {
            try
            {
               if( null != http )
               {
                  http.close();
               }
            }
            catch( Exception e )
            {
            }
         }
      }
      // Alert.FOREVER keeps the alert up until the user dismisses it, after which the menu list
      // returns.
      super.spirit.display.setCurrent( alert, this.list );
   }

   public final void commandAction( final Command command, final Displayable displayable )
   {
      try
      {
         if( command == clipCommand )
         {
            // The wait screen stays until run replaces the display with the alert.
            super.showWait( "Please wait while connecting to FeedGateway...", 2 );
            TaskRunner.enqueue( this );
         }
         else
         {
            super.commandAction( command, displayable );
         }
      }
      catch( Throwable e )
      {
         // Any Throwable raised while handling a command is printed and swallowed.
         e.printStackTrace();
      }
   }

   public final boolean onKey( final char keyCode )
   {
      // Only '5' acts, but every key is reported as handled because the method always returns
      // true.
      if( keyCode == '5' )
      {
         Log.info( "Cursor is at " + this.list.getCurrentIndex() );
         BaseScreen nextScreen;
         switch( this.list.getCurrentIndex() )
         {
            // Browsing pushes the loading screen itself and returns early, skipping the shared
            // push at the end of the switch.
            case 0:
            {
               // browse feeds
               this.pushScreen( super.spirit.getLoadingScreen() );

               // Well, do we have feeds to work with?
               final Vector feeds = FeedSpirit.getStore().feeds;
               // With no feeds yet, a full sync is started, and a task is queued after it that
               // puts the loading screen back when the runner reaches it.
               if( feeds.size() == 0 )
               {
                  super.spirit.newSyncScreen().syncAll();

                  TaskRunner.enqueue( new Runnable()
                  {
                     public final void run()
                     {
                        replaceScreen( spirit.getLoadingScreen() );
                     }
                  } );
               }
               return true;
            }
            case 1:
            {
               // When Settings.isTemplateAccount() is true, the login screen is opened instead of
               // the sync screen.
               nextScreen = Settings.isTemplateAccount()
                  ? super.spirit.newLoginScreen()
                  : super.spirit.newSyncScreen();
               break; // add/delete feeds
            }
            case 2:
            {
               nextScreen = super.spirit.newSettingsScreen();
               break; // preference
            }
            case 3:
            {
               nextScreen = super.spirit.newSystemInfoScreen();
               break; // system stats
            }
            case 4:
            {
               nextScreen = super.spirit.newHelpScreen();
               break; // help screen
            }
            // Any index other than 0 to 4, including 5, opens the about screen.
            default:
            {
               nextScreen = super.spirit.newAboutScreen();
               break; // about
            }
         }
         this.pushScreen( nextScreen );
      }

      return true;
   }

   public final Displayable getDisplayable()
   {
      return this.list;
   }

   public final void refresh()
   {
   }
}
