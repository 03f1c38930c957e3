/*
 * Contract for objects that save themselves to and restore themselves from data streams, split
 * into a main state part and an extra part.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
  public void writeState(DataOutputStream out) throws IOException;
  public void readState(DataInputStream in) throws IOException;
  public void writeExtra(DataOutputStream out) throws IOException;
  public void readExtra(DataInputStream in) throws IOException;
}
