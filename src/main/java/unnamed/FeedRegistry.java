/*
 * Keeps the in-memory list of feeds and the list of clipped entries.
 */
package unnamed;

import java.util.Vector;

public final class FeedRegistry
{
   public Vector feeds = new Vector();

   public EntryList clips = new EntryList();
}
