package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses OPML documents and fires "onItem."
 */
public final class OpmlImportTask extends ContentLoader
{
   public Feed currentFeed;

   /**
    * Expects the parser before the root element. Fires onItem once per outline that is read, with
    * currentFeed filled in.
    */
   public final void parse( final XmlParser parser )
   throws IOException, XmlParseException
   {
      //<?xml version="1.0" encoding="UTF-8" ?>
      //<!-- generator="FeedGateway Import Filter 1.6" -->
      //<opml version="1.0">
      //<head>
      //  <title>My Subscriptions</title>
      //  <dateModified>Sat, 19 Mar 2005 05:15:03 GMT</dateModified>
      //</head>
      //<body>
      //<outline text="News and Current Events" isOpen="true" title="News and Current Events">
      //  <outline text="BBC News | Front Page"
      //    isOpen="true"
      //    title="BBC News | Front Page"
      //    htmlUrl="http://www.bbc.co.uk/go/rss/-/news/"
      //    xmlUrl="http://www.bbc.co.uk/syndication/feeds/news/ukfs_news/front_page/rss09.xml" />
      //</outline>
      //</body></opml>
      parser.next();
      parser.require( XmlPullParser.START_TAG, null, null );

      // <opml><head>...</head><body>...</body></opml>
      while( !"outline".equals( parser.getName() ) )
      {
         if( parser.next() == XmlPullParser.END_DOCUMENT )
         {
            return;
         }
      }

      do
      {
         boolean inner = false;
         // An outline without xmlUrl is a group, so the parser steps inside and reads its
         // children.
         if( null == parser.getAttributeValue( null, "xmlUrl" ) )
         {
            // For skipping group data, which carry outline elements
            inner = true;
            parser.next();
         }

         // Only outlines at this depth are read in the inner loop; a deeper or shallower one ends
         // it.
         final int depth = parser.getDepth();
         do
         {
            // Repeatly parse outline elements while intercepting call backs.
            parser.require( XmlPullParser.START_TAG, null, "outline" );
            final String name = parser.getName();
            // A new Feed for each outline, since the listener may keep the one it is given.
            this.currentFeed = new Feed();

            for( int i = 0; i < parser.getAttributeCount(); i++ )
            {
               final String attributeName = parser.getAttributeName( i );
               final String attributeValue = XmlText.unescape( parser.getAttributeValue( i ) );
               // Both text and title set the title, so whichever comes later among the attributes
               // wins.
               if( "text".equals( attributeName ) || "title".equals( attributeName ) )
               {
                  this.currentFeed.title = attributeValue;
               }
               else if( "xmlUrl".equals( attributeName ) )
               {
                  this.currentFeed.xmlUrl = attributeValue;
               }
               else if( "type".equals( attributeName ) )
               {
                  this.currentFeed.type = attributeValue;
               }
            }

            // False from the listener ends this run of outlines.
            if( !this.listener.onItem( this ) )
            {
               break; // task cancelled.
            }

            // A feed outline must have no children: the next event has to be its own end tag.
            parser.next();
            parser.require( XmlPullParser.END_TAG, null, name );
            parser.next();
         }
         while( !this.failed
                && "outline".equals( parser.getName() )
                && depth == parser.getDepth() ); // To inner only

         if( inner )
         {
            // Closes the group entered above.
            parser.require( XmlPullParser.END_TAG, null, "outline" );
            parser.next();
         }
      }
      while( XmlPullParser.START_TAG == parser.next() );
   }
}
