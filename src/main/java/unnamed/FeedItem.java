/*
 * Mutable holder for one feed entry; FeedParser fills its four strings.
 */
package unnamed;

public final class FeedItem
{
	public String guid,
	title,
	description,
	link;

	public Feed feed;
	
	public boolean read;
}
