/*
 * Wraps opening and closing a named record store around a reader or writer callback. On read, a
 * missing store is only logged; any other failure closes the store and then deletes it, so the
 * next load starts empty. On write, the store can first be deleted for a full rewrite, is created
 * if absent, and failures are rethrown as unchecked exceptions.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreIo
{
   public static void readStore( final Persistable target, final String storeId, final StoreReader reader )
   {
      boolean eraseStore = false;
      RecordStore store = null;
      try
      {
         // Passing false makes a missing store throw instead of being created, and the first catch
         // treats that as nothing to load.
         store = RecordStore.openRecordStore( storeId, false );
         reader.apply( target, store );
      }
      catch( RecordStoreNotFoundException e )
      {
         Log.info( "Cannot find store: " + storeId );
      }
      catch( Throwable e )
      {
         eraseStore = true;
         Log.info( "Cannot load from store: " + storeId );
         e.printStackTrace();
      }
      finally
      {
         try
         {
            if( null != store )
            {
               store.closeRecordStore();
            }
         }
         catch( Throwable e )
         {
            //ignore
         }
      }
      
      // Deletion waits until after the close, because a record store that is still open cannot be
      // deleted.
      if( eraseStore )
      {
         try
         {
            // Problem loading, cleanup!
            Log.info( "Delete the erroneous store." );
            RecordStore.deleteRecordStore( storeId );
         }
         catch( Throwable e )
         {
            e.printStackTrace();
         }
      }
   }
   
   public static void writeStore( final Persistable target, final String storeId, boolean overwrite, final StoreWriter writer )
   {
      RecordStore store = null;
      try
      {
         // Overwrite deletes any existing store first; if none exists, the error is ignored and
         // the open below creates it fresh.
         if( overwrite )
         {
            try
            {
               RecordStore.deleteRecordStore( storeId );
            }
            catch( Throwable e )
            {
               //ignore
            }
         }

         store = RecordStore.openRecordStore( storeId, true );
         writer.apply( target, store );
      }
      catch( Exception e )
      {
         throw Utils.toRuntime( e );
      }
      finally
      {
         try
         {
            if( null != store )
            {
               store.closeRecordStore();
            }
         }
         catch( Throwable e )
         {
            //ignore
         }
      }
   }
}
