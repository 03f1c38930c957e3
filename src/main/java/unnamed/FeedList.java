package unnamed;

import java.util.Vector;

public final class FeedList
{
   public Vector feeds = new Vector();

   public ClipStore clips = new ClipStore();
}
