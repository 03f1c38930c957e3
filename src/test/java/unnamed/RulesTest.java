/*
 * Unit tests that call the app's helpers directly rather than through keys. They cover line
 * splitting in ListViewBase, the pull parser XmlParser, the text cleaners TextUtil and XmlText,
 * and saving Settings to and loading them from the Preference record store. Settings fields are
 * static, so the preference test sets every value it checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: layout, XML and text, and the preference store. */
public class RulesTest {

  /**
   * Runs once before all tests of the class; the tests below share that one started app and its
   * record stores.
   */
  @BeforeClass
  public static void start() {
    Phone.start();
  }

  @Test
  public void splitTextWrapsAtSpacesOrFillsLines() {
    Font font = Font.getDefaultFont();
    String text = "alpha beta gamma\n\ndelta";
    int width = font.stringWidth("alpha beta g");

    // The width fits exactly "alpha beta g". Wrapping at spaces gives "alpha beta" then "gamma",
    // while filling lines cuts inside the word, giving "alpha beta g" and "amma". In both, the
    // blank line from "\n\n" stays as an empty row.
    assertEquals("[alpha beta, gamma, , delta]", ListViewBase.splitText(text, width, font, false).toString());
    assertEquals("[alpha beta g, amma, , delta]", ListViewBase.splitText(text, width, font, true).toString());

    // a word longer than the line still breaks
    Vector lines = ListViewBase.splitText("abcdefghijklmnop", font.stringWidth("abcde"), font, false);
    // A 16-letter word at a five-letter width still gives "abcde" first, and joining the rows
    // loses no letter.
    assertEquals("abcde", lines.elementAt(0));
    assertEquals("abcdefghijklmnop", lines.toString().replaceAll("[\\[\\], ]", ""));
  }

  @Test
  public void xmlParserPassesOverIndentation() throws Exception {
    XmlParser parser = new XmlParser();
    parser.parse(new ByteArrayInputStream(
        "<?xml version=\"1.0\"?>\n<opml>\n  <body>\n    <outline text=\"A &amp; B\"/>\n  </body>\n</opml>".getBytes("UTF-8")),
        "UTF-8");
    // Events follow the pull parser numbers: 2 is a start tag, 3 an end tag and 1 the end of the
    // document, and the indentation between tags yields none. opml, body and outline open at
    // depths 1 to 3, the empty outline tag still gives its own end event, and &amp; comes back
    // decoded.
    assertEquals(2, parser.next());
    assertEquals("opml", parser.getName());
    assertEquals(2, parser.next());
    assertEquals(2, parser.next());
    parser.require(2, null, "outline");
    assertEquals(3, parser.getDepth());
    assertEquals("A & B", parser.getAttributeValue(null, "text"));
    assertEquals(3, parser.next());
    assertEquals(3, parser.next());
    assertEquals("body", parser.getName());
    assertEquals(3, parser.next());
    assertEquals(1, parser.next());

    // After the end of the document, require fails with an XmlParseException whose message names
    // the position.
    try {
      parser.require(2, null, "outline");
      throw new AssertionError("require passed at the end of the document");
    } catch (XmlParseException e) {
      assertTrue(e.getMessage().indexOf("position") != -1);
    }
  }

  @Test
  public void cleanDropsTagsAndDecodesEntities() {
    // Tags are dropped, and a br or p tag inside the text gives one line break whatever its case
    // or attributes. Entities are decoded and the ends are trimmed.
    assertEquals("Hello\nworld & <friends>", TextUtil.clean("  <b>Hello</b><br/>world &amp; &lt;friends&gt; "));
    assertEquals("one\ntwo", TextUtil.clean("<p class=\"x\">one<P>two</p>"));
    assertEquals("pre stays", TextUtil.clean("<pre>pre</pre> stays"));
  }

  @Test
  public void unescapeDecodesNamedAndNumericReferences() {
    // The five XML named references and decimal or hex numeric ones are decoded; &nbsp;, a bare &
    // and &#zz; pass through unchanged.
    assertEquals("<a href=\"x\">'&'</a>", XmlText.unescape("&lt;a href=&quot;x&quot;&gt;&apos;&amp;&apos;&lt;/a&gt;"));
    assertEquals("AB", XmlText.unescape("&#65;&#x42;"));
    assertEquals("&nbsp; & &#zz; &", XmlText.unescape("&nbsp; & &#zz; &"));
  }

  @Test
  public void settingsRoundTripThroughTheRecordStore() throws Exception {
    // Every field is saved with a value other than the one set before loading, so each assertion
    // shows a value that came from the store.
    Settings.accountName = "reader7";
    Settings.smartFetch = false;
    Settings.compression = true;
    Settings.lineWrap = true;
    Settings.maxSizeKb = 40;
    FeedStore.savePreferences();

    Settings.accountName = "demo";
    Settings.smartFetch = true;
    Settings.compression = false;
    Settings.lineWrap = false;
    Settings.maxSizeKb = 20;
    FeedStore.loadPreferences();
    assertEquals("reader7", Settings.accountName);
    assertFalse(Settings.smartFetch);
    assertTrue(Settings.compression);
    assertTrue(Settings.lineWrap);
    assertEquals(40, Settings.maxSizeKb);

    // a store of another version is not read, and is erased
    RecordStore store = RecordStore.openRecordStore("Preference", false);
    // Record 1 is overwritten with four bytes unlike what savePreferences wrote. Loading then
    // keeps the demo name, and listRecordStores gives null, which means no record store is left at
    // all.
    store.setRecord(1, new byte[] {0, 0, 0, 9}, 0, 4);
    store.closeRecordStore();
    Settings.accountName = "demo";
    FeedStore.loadPreferences();
    assertEquals("demo", Settings.accountName);
    assertNull(RecordStore.listRecordStores());
  }
}
