/*
 * Vector of GUID strings whose overridden add, insert, set and remove methods mark it dirty, so a
 * caller can tell whether it changed since clearDirty. It is saved as a count followed by each
 * non-null element written with writeUTF, and read back in the same shape.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * List of entry GUIDs that remembers whether it was modified.
 *
 */
public final class EntryList extends Vector implements Persistable {

  public boolean dirty;

  public void clearDirty() {
    dirty = false;
  }

  public synchronized void addElement(Object obj) {
    dirty = true;
    super.addElement(obj);
  }

  public synchronized void insertElementAt(Object obj, int index) {
    dirty = true;
    super.insertElementAt(obj, index);
  }

  public synchronized void removeAllElements() {
    dirty = true;
    super.removeAllElements();
  }

  public synchronized boolean removeElement(Object obj) {
    dirty = true;
    return super.removeElement(obj);
  }

  public synchronized void removeElementAt(int index) {
    dirty = true;
    super.removeElementAt(index);
  }

  public synchronized void setElementAt(Object obj, int index) {
    dirty = true;
    super.setElementAt(obj, index);
  }

  /**
   * Example: elements [a, null, b] are written as 2, a, b, so the count matches what readState
   * reads.
   */
  public void writeState(DataOutputStream out) throws IOException {
    // nulls are skipped, so they are not counted either
    int count = 0;
    for (int i = 0; i < size(); i++) {
      if (elementAt(i) != null) {
        count++;
      }
    }
    out.writeInt(count);
    for (int i = 0; i < size(); i++) {
      if (elementAt(i) != null) {
        // Each non-null element must be a String; any other type throws after the count has
        // already been written.
        out.writeUTF((String) elementAt(i));
      }
    }
  }

  /**
   * Loading goes through removeAllElements and addElement, so a freshly read list is dirty until
   * clearDirty is called.
   */
  public void readState(DataInputStream in) throws IOException {
    removeAllElements();
    int size = in.readInt();
    for (int i = 0; i < size; i++) {
      addElement(in.readUTF());
    }
  }

  public void writeExtra(DataOutputStream out) throws IOException {
  }

  public void readExtra(DataInputStream in) throws IOException {
  }
}
