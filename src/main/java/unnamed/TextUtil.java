/*
 * Strips tags from HTML, writes a line break for each br or p tag, then decodes entities and trims
 * the result.
 */
package unnamed;

/**
 * Turns the HTML of an RSS title or description into plain text.
 */
public final class TextUtil {

  public static String clean(String html) {
    StringBuffer out = new StringBuffer();
    int i = 0;
    int open;
    while ((open = html.indexOf('<', i)) != -1) {
      int close = html.indexOf('>', open);
      // A '<' with no closing '>' ends the tag scan, and that '<' and everything after it are kept
      // as text.
      if (close == -1) {
        break;
      }
      out.append(html.substring(i, open));
      String tag = html.substring(open + 1, close).trim().toLowerCase();
      int end = 0;
      // The name is the run of leading lowercase letters, so '</p>' gives an empty name and adds
      // no break, while '<br/>' gives 'br'.
      while (end < tag.length() && Character.isLowerCase(tag.charAt(end))) {
        end++;
      }
      String name = tag.substring(0, end);
      if ("br".equals(name) || "p".equals(name)) {
        out.append('\n');
      }
      i = close + 1;
    }
    out.append(html.substring(i));
    return XmlText.unescape(out.toString()).trim();
  }
}
