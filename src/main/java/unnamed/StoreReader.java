package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Reads a Persistable from an open record store (RecordStoreIo.readStore).
 */
public interface StoreReader {
  /**
   * Implementations read back what the matching StoreWriter wrote, in the same order.
   */
  public void apply(Persistable persistable, RecordStore rs) throws Exception;
}
