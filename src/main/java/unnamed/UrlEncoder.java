package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * URL encoder built on the UTF-8 bytes produced by DataOutputStream.writeUTF.
 *
 */
public final class UrlEncoder {

  /**
   * Letters, digits and . - * _ pass through, a space becomes '+', and every other byte is
   * %-escaped in lowercase hex. Example: "a b/é" gives "a+b%2f%c3%a9".
   */
  public static String encode(String v) throws IOException {

    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteOut);
    StringBuffer sb = new StringBuffer();
    // writeUTF uses modified UTF-8: U+0000 becomes two bytes, and text longer than 65535 encoded
    // bytes throws UTFDataFormatException.
    out.writeUTF(v);
    ByteArrayInputStream in = new ByteArrayInputStream(byteOut.toByteArray());
    // skip the two length bytes written by writeUTF
    in.read();
    in.read();

    int c;
    while ((c = in.read()) >= 0) {
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
        || c == '.' || c == '-' || c == '*' || c == '_') {
        // allowed, add it directly
        sb.append((char) c);
      } else if (c == ' ') {
        // space becomes '+'
        sb.append('+');
      } else {
        // Assume UTF-8
        if (c < 0x80) {
          // append URL encoded
          appendEscape(c, sb);
        } else if (c < 0xE0) {
          // 2-byte
          appendEscape(c, sb);
          appendEscape(in.read(), sb);
        } else if (c < 0xF0) {
          // 3-byte
          appendEscape(c, sb);
          appendEscape(in.read(), sb);
          appendEscape(in.read(), sb);
        } else {
          // 4-byte lead bytes are skipped
        }
      }
    }
    return sb.toString();
  }

  private static void appendEscape(int c, StringBuffer sb) {
    sb.append('%');
    // Pads to two hex digits, e.g. 10 gives "%0a".
    if (c < 16) {
      sb.append('0');
    }
    sb.append(Integer.toHexString(c));
  }
}
