/*
 * Replaces the five predefined XML entities and decimal or hex character references with their
 * characters, and copies anything it cannot decode as it stands.
 */
package unnamed;

/**
 * Decodes the XML entities and character references of a text.
 */
public final class XmlText {

  private static final String[] names = {"amp", "lt", "gt", "quot", "apos"};
  private static final String chars = "&<>\"'";

  public static String unescape(String text) {
    // Null, and text without any '&', are returned as they are, with no buffer built.
    if (text == null || text.indexOf('&') == -1) {
      return text;
    }
    StringBuffer out = new StringBuffer();
    int i = 0;
    int amp;
    while ((amp = text.indexOf('&', i)) != -1) {
      out.append(text.substring(i, amp));
      int semi = text.indexOf(';', amp);
      String decoded = semi == -1 ? null : decode(text.substring(amp + 1, semi));
      // An '&' with no ';' after it, or with an unknown name, is copied and the scan resumes just
      // after it, so 'a & b' stays as it is.
      if (decoded == null) {
        out.append('&');
        i = amp + 1;
      } else {
        out.append(decoded);
        i = semi + 1;
      }
    }
    out.append(text.substring(i));
    return out.toString();
  }

  private static String decode(String entity) {
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(entity)) {
        // names and chars line up by index: 'lt' is at index 1 and gives '<'.
        return chars.substring(i, i + 1);
      }
    }
    if (entity.startsWith("#")) {
      try {
        // '#x41' and '#X41' are read as hex and '#65' as decimal; both give 'A'.
        int code = entity.startsWith("#x") || entity.startsWith("#X")
            ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
        return String.valueOf((char) code);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }
}
