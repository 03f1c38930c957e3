/*
 * Holds one feed's metadata and its parsed items, and persists itself in two parts:
 * writeState/readState carry the versioned metadata, and writeExtra/readExtra carry the gzip flag
 * and optional cached bytes. As a task listener it clears its items when a load starts, adds each
 * item the parser reports, and on finish saves the loader's cached data through FeedStore, then
 * drops it from memory.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Per instance storage for a feed.
 * <p>
 * Each feed contains zero or more children, with which process will
 * use for parsing data.
 */
public final class Feed implements Persistable, TaskListener
{
   /**
    * Starts as the identity hash; readState overwrites it with the stored value, so a restored
    * feed keeps its persisted id.
    */
   private int instanceId = hashCode();

   public String title, xmlUrl, type;

   public Date date;

   public boolean batchUpdate, offline;

   public Vector children;

   public boolean gzipped;

   public byte[] data;

   public boolean hasNew;

   public Feed()
   {
      children = new Vector();
      gzipped = false;
   }

   public final void writeState( final DataOutputStream out )
      throws IOException
   {
      // Must match the check in readState; a record carrying any other number makes readState
      // throw an IOException.
      final int version = 1;
      out.writeInt( version );
      out.writeInt( this.instanceId );
      out.writeUTF( title );
      out.writeUTF( xmlUrl );
      // A null type is written as an empty string, so after a round trip type is "" rather than
      // null.
      out.writeUTF( null == type ? "" : type );
      final long dateInMillis = Utils.dateToMillis( date );
      out.writeLong( dateInMillis );
      out.writeBoolean( batchUpdate );
      out.writeBoolean( offline );
   }
   
   public final void writeExtra( final DataOutputStream out )
   throws IOException
   {
      out.writeBoolean( gzipped );
      // Bytes are written only when the feed is offline, the global cache setting is on and data
      // exists; otherwise a zero length is written, which readExtra turns back into null data.
      if( offline && Settings.offlineCache && null != data )
      {
         out.writeInt( data.length );
         out.write( data );
      }
      else
      {
         out.writeInt( 0 );
      }
   }

   public final void readState( final DataInputStream in )
      throws IOException
   {
      final int version = in.readInt();
      if( 1 != version )
      {
         throw new IOException( "Persistent version doesn't match, resurrection failed." );
      }
      this.instanceId = in.readInt();
      this.title = in.readUTF();
      this.xmlUrl = in.readUTF();
      this.type = in.readUTF();
      final long dateInMillis = in.readLong();
      this.date = Utils.millisToDate( dateInMillis );
      this.batchUpdate = in.readBoolean();
      this.offline = in.readBoolean();
   }
   
   public final void readExtra( final DataInputStream in )
   throws IOException
   {
      this.gzipped = in.readBoolean();
      final int len;
      if( (len = in.readInt()) > 0 )
      {
         this.data = new byte[len];
         in.read( this.data );
      }
      else
      {
         this.data = null;
      }
   }

   public final boolean onItem( final ContentLoader task )
   {
      this.addChild( ( (FeedParser) task ).item );
      // Returning true tells the loader to keep parsing; addChild also points the item back at
      // this feed.
      return true; // Carry on ...
   }
   
   public final void onTaskStarted( final ContentLoader task )
   {
      this.children.removeAllElements();
      // With no cached data the load counts as a fresh fetch, so the date becomes now and the feed
      // is flagged as having new items.
      if( null == this.data )
      {
         this.date = new Date();
         this.hasNew = true;
      }
   }
   
   public final void onTaskFinished( final ContentLoader task )
   {
      this.data = task.cachedData;
      this.gzipped = task.gzipped;
      // Saving happens only if the loader cached something; the finally block clears data in every
      // case so the bytes do not stay in memory.
      if( null != this.data ) try
      {
         FeedStore.saveFeed( this, true );
      }
      catch( Exception e )
      {
         Utils.toRuntime( e );
      }
      finally
      {
         this.data = null; // blank it.
      }
   }

   public final FeedItem getChild( final int index )
   {
      return (FeedItem) children.elementAt( index );
   }

   private void addChild( final FeedItem item )
   {
      children.addElement( item );
      item.feed = this;
   }

   public final void clearChildren()
   {
      this.children.removeAllElements();
   }
}
