/*
 * Wraps a single KXmlParser and turns each XmlPullParserException into an XmlParseException that
 * carries this wrapper, while IOException passes through unchanged. parse must be called before
 * any reading method. next, nextTag, nextText and require then advance or check the one shared
 * parser, and the getters read the event it currently stands on.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kXML2, with XmlPull's event types.
 */
public final class XmlParser {

  /**
   * Each wrapper owns its own parser, and a new parse call replaces the input, so one instance
   * reads one stream at a time.
   */
  private final KXmlParser parser = new KXmlParser();

  /**
   * The encoding goes straight to setInput; a null encoding means the parser detects it from the
   * stream.
   */
  public void parse(InputStream in, String encoding) throws XmlParseException {
    try {
      parser.setInput(in, encoding);
    } catch (XmlPullParserException e) {
      throw new XmlParseException(e.getMessage(), this, e);
    }
  }

  /** The next event; text of white space only is passed over. */
  public int next() throws IOException, XmlParseException {
    try {
      int type;
      // Only whitespace-only TEXT events are skipped; text with any other character, and every
      // other event type, is returned. For example, with input '<a>\n  <b/>', the call after
      // START_TAG a returns START_TAG b.
      while ((type = parser.next()) == XmlPullParser.TEXT && parser.isWhitespace()) {
        // indentation between tags
      }
      return type;
    } catch (XmlPullParserException e) {
      throw new XmlParseException(e.getMessage(), this, e);
    }
  }

  public int nextTag() throws IOException, XmlParseException {
    try {
      // This uses kXML2's own nextTag rather than the loop above; nextTag also skips white space
      // but fails on other text.
      return parser.nextTag();
    } catch (XmlPullParserException e) {
      throw new XmlParseException(e.getMessage(), this, e);
    }
  }

  public String nextText() throws IOException, XmlParseException {
    try {
      return parser.nextText();
    } catch (XmlPullParserException e) {
      throw new XmlParseException(e.getMessage(), this, e);
    }
  }

  public void require(int type, String namespace, String name) throws IOException, XmlParseException {
    try {
      parser.require(type, namespace, name);
    } catch (XmlPullParserException e) {
      throw new XmlParseException(e.getMessage(), this, e);
    }
  }

  public String getName() {
    return parser.getName();
  }

  public int getDepth() {
    return parser.getDepth();
  }

  public int getAttributeCount() {
    return parser.getAttributeCount();
  }

  public String getAttributeName(int index) {
    return parser.getAttributeName(index);
  }

  public String getAttributeValue(int index) {
    return parser.getAttributeValue(index);
  }

  public String getAttributeValue(String namespace, String name) {
    return parser.getAttributeValue(namespace, name);
  }

  public String getPositionDescription() {
    return parser.getPositionDescription();
  }
}
