/*
 * Stores feeds, clips and settings as record stores, each named by its role; a feed's store is
 * "FS_" plus the hash of its URL. A save writes the object's state into record 1 and, when extra
 * data is requested, appends it split into records of at most chunkSize bytes. A load joins all
 * records in order and reads state, then any extra data, from one stream. loadFeeds loads every
 * "FS_" store and sorts the feeds by name. With the offline cache enabled, it then starts a parser
 * on each feed's cached content.
 */
package unnamed;

import ralnevel.FeedSpirit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class FeedStore {
  
  // Chunk size for the extra data records
  public static int chunkSize = 4096;
  
  
  /**
   * Deletes each store whose name starts with "FS_", which are the per-feed stores; the first
   * failure is rethrown unchecked and leaves later stores undeleted.
   */
  public static synchronized void deleteFeedStores() {
    String[] stores = RecordStore.listRecordStores();
    if (stores != null) {
      for (int i = 0; i < stores.length; i++) {
        if (stores[i].startsWith("FS_")) {
          try {
            RecordStore.deleteRecordStore(stores[i]);
          }
          catch (Exception e) {
            throw Utils.toRuntime(e);
          }
        }
      }
    }
  }
  
  private static synchronized void loadFromStore(final Persistable persistable,
      String recordStoreName) {
    RecordStoreIo.readStore(persistable, recordStoreName, new StoreReader() {
      public final void apply(Persistable persistable, RecordStore rs)
          throws Exception {
        Log.debug(rs.getName());
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Records are fetched by id from 1 to the record count, so ids must run contiguously from
        // 1, the layout saveToStore produces.
        for (int i = 1; i <= rs.getNumRecords(); i++) {
          baos.write(rs.getRecord(i));
        }
        
        // Concatenate all records and read them from a single stream
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
            baos.toByteArray()));
        
        try {
          // Reading *data*
          if (dis.available() > 0) {
            persistable.readState(dis);
          }
          
          // Reading *extra* data, if any
          if (dis.available() > 0) {
            persistable.readExtra(dis);
          }
        }
        finally {
          baos.close();
          dis.close();
        }
      }
    });
  }
  
  private static synchronized void saveToStore(Persistable persistable,
      String recordStoreName, final boolean saveExtra) {
    if (persistable == null) return;
    // Once a RecordStoreFullException has set storageFull, every save becomes a no-op while the
    // flag stays set.
    if (Settings.storageFull) return;
    
    Log.debug("Persist to " + recordStoreName);
    RecordStoreIo.writeStore(persistable, recordStoreName, saveExtra,
        new StoreWriter() {
          public final void apply(Persistable persistable, RecordStore rs)
              throws Exception {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            try {
              persistable.writeState(dos);
              
              // First record is *data*
              byte[] data = baos.toByteArray();
              // Record 1 is overwritten in place when present, so the state always keeps id 1.
              if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
              }
              else {
                rs.addRecord(data, 0, data.length);
              }
              
              // Then add rest of records, if any. The second onwards are the *extra* data.
              if (saveExtra) {
                // dos keeps appending to the same buffer, so the second toByteArray holds state
                // plus extra data; offset skips the state bytes.
                int offset = data.length;
                
                persistable.writeExtra(dos);
                data = baos.toByteArray();
                
                if (offset < data.length) {
                  // Example with chunkSize 4096, 1000 state bytes and 10000 bytes in total:
                  // records of 4096, 4096 and 808 bytes are added. The strict comparison makes an
                  // exact multiple end in a full chunk rather than an empty record.
                  while (offset + chunkSize < data.length) {
                    rs.addRecord(data, offset, chunkSize);
                    offset += chunkSize;
                  }
                  rs.addRecord(data, offset, data.length - offset);
                }
              }
            }
            finally {
              dos.close();
            }
          }
        });
  }
  
  public static void saveFeed(Feed feed, boolean saveExtra) {
    // Two URLs with the same hash code map to the same store name.
    saveToStore(feed, "FS_" + feed.xmlUrl.hashCode(), saveExtra);
  }
  
  public static void saveAllFeeds(FeedRegistry feedRegistry, boolean saveExtra) {
    Vector feeds = feedRegistry.feeds;
    for (int i = 0; i < feeds.size(); i++) {
      saveFeed((Feed) feeds.elementAt(i), saveExtra);
    }
  }
  
  public static void saveClips() {
    saveToStore(FeedSpirit.getStore().clips, "Clips", false);
  }
  
  public static void loadClips() {
    loadFromStore(FeedSpirit.getStore().clips, "Clips");
  }
  
  public static void savePreferences() {
    saveToStore(Settings.getInstance(), "Preference", true);
  }
  
  public static void loadPreferences() {
    loadFromStore(Settings.getInstance(), "Preference");
  }
  
  public static FeedRegistry loadFeeds() {
    FeedRegistry feedRegistry = new FeedRegistry();
    
    // Get all feeds from feed stores
    String[] stores = RecordStore.listRecordStores();
    if (stores != null) {
      for (int i = 0; i < stores.length; i++) {
        if (stores[i].startsWith("FS_")) {
          Feed feed = new Feed();
          loadFromStore(feed, stores[i]);
          
          // Stores that yield no URL, such as empty ones, are not registered.
          if (feed.xmlUrl != null) {
            feedRegistry.feeds.addElement(feed);
          }
        }
      }
      
      Utils.sortByName(feedRegistry.feeds);
      
      // Load content cache from RMS
      if (Settings.offlineCache) {
        Log.info("Loading offline cache ...");
        
        for (int i = 0; i < feedRegistry.feeds.size(); i++) {
          Feed feed = (Feed) feedRegistry.feeds.elementAt(i);
          
          // Each feed with cached content gets its own parser, fed the cached bytes and gzip flag,
          // with the feed as listener.
          if (feed.data != null) {
            FeedParser parser = new FeedParser();
            Log.info("Restore feed content for: " + feed.title);
            parser.setCachedData(feed.data, feed.gzipped);
            parser.setListener(feed);
            parser.start();
          }
        }
      }
    }
    
    return feedRegistry;
  }
}
