/*
 * Loads one feed and hands its entries to a listener. setUrl first adds query parameters when the
 * URL targets the gateway. parse skips to the first "item" element and builds a new FeedItem from
 * each item's child elements, passing it to listener.onItem. It stops when the listener returns
 * false, the failed flag is set, or the next element is not an item.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public final class FeedParser extends ContentLoader
{
	public FeedItem item;

	public final void setUrl(String url)
	{
		if (url.indexOf("FeedGateway") > -1)
		{
			int qmark = url.indexOf('?');
			// Without a '?', one is added, which gives "?&me=…". The parameters after it still
			// form a query.
			if (qmark == -1)
				url += "?";

			url += "&me=" +Settings.maxEntries + "&ms=" + Settings.maxSizeKb;

			if (Settings.smartFetch)
			{
				// The account name is sent only with smart fetch on, and never for the template
				// account.
				if (!Settings.isTemplateAccount())
					url += "&fu=" +Settings.accountName;
			}

			url += "&ua=" +Settings.platform;

		}
		
		super.setUrl(url);

	}

	public final void parse(XmlParser xp) throws IOException, XmlParseException
	{
		String tagName;
		String tagContent;

		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, null, null);

		// Steps through every token until one is named "item". Reaching the document end first
		// returns with no items.
		while (true)
		{
			tagName = xp.getName();

			if ("item".equals(tagName))
			{
				Log.debug(tagName);

				break;
			}

			if (xp.next() == XmlPullParser.END_DOCUMENT)
				return;
		}

		do
		{
			xp.require(XmlPullParser.START_TAG, null, "item");

			item = new FeedItem();

			// Every child must hold only text, since nextText requires it. Unrecognised tags are
			// read and dropped.
			while (xp.nextTag() != XmlPullParser.END_TAG)
			{
				xp.require(XmlPullParser.START_TAG, null, null);

				tagName = xp.getName();

				tagContent = xp.nextText();

				if ("guid".equals(tagName))
				{
					item.guid = tagContent;
				}
				else if ("title".equals(tagName))
				{
					// Title and description are run through TextUtil.clean. guid and link are
					// stored as received.
					item.title = TextUtil.clean(tagContent);
				}
				else if ("description".equals(tagName))
				{

					item.description = TextUtil.clean(tagContent);

				}
				else if ("link".equals(tagName))
				{
					item.link = tagContent;
				}

				xp.require(XmlPullParser.END_TAG, null, tagName);
			}

			// A new FeedItem is made for each entry, so the listener can keep the one it receives.
			if (!listener.onItem(this))
				break;

			// Moves past the item's end tag. The loop goes on only while that next tag is named
			// "item".
			xp.nextTag();
		}
		while (!failed && "item".equals(xp.getName()));
	}


}
