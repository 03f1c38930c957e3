package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Writes a Persistable to an open record store (RecordStoreIo.writeStore).
 */
public interface StoreWriter {
  /**
   * Implementations write what the matching StoreReader reads back, in the same order.
   */
  public void apply(Persistable persistable, RecordStore rs) throws Exception;
}
