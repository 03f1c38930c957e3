/*
 * FeedGateway stand-in. The real FeedGateway web service can't be had; this is a small
 * working replacement for what FeedSpirit calls of it, reached as an HTTP proxy (the MIDlet's
 * JVM runs with -Dhttp.proxyHost/-Dhttp.proxyPort pointing here), so requests arrive with
 * absolute URLs. It writes its own status lines: data travels in the reason phrase.
 *
 *   java stubs/FeedGateway.java PORT
 *
 * Accounts, clippings and what each account was sent live in memory. The template account
 * "demo" is subscribed to the RSS files in stubs/feeds; an account signed up from it gets
 * the same subscriptions.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class FeedGateway {

  private static final Pattern ITEM = Pattern.compile("<item>.*?</item>", Pattern.DOTALL);

  /** feed name to its RSS file */
  private final Map<String, File> feeds = new TreeMap<>();
  /** account id to the names of the feeds it subscribes */
  private final Map<String, List<String>> subscriptions = new HashMap<>();
  /** email to {account id, password} */
  private final Map<String, String[]> logins = new HashMap<>();
  /** account id to its clippings, and to the guids it was sent */
  private final Map<String, List<String>> clips = new HashMap<>();
  private final Map<String, Set<String>> sent = new HashMap<>();
  private final Random random = new Random();
  private final ServerSocket server;

  public static void main(String[] args) throws IOException {
    FeedGateway gateway = new FeedGateway(Integer.parseInt(args[0]));
    System.out.println("FeedGateway stand-in on port " + gateway.port());
    gateway.serve();
  }

  /** Serves on the port (0: any free one) of this machine, in the background, until the JVM ends. */
  public static FeedGateway start(int port) throws IOException {
    FeedGateway gateway = new FeedGateway(port);
    Thread thread = new Thread(gateway::serve, "FeedGateway");
    thread.setDaemon(true);
    thread.start();
    return gateway;
  }

  public int port() {
    return server.getLocalPort();
  }

  private FeedGateway(int port) throws IOException {
    for (File file : new File("stubs", "feeds").listFiles()) {
      feeds.put(file.getName().replace(".xml", ""), file);
    }
    subscriptions.put("demo", new ArrayList<>(feeds.keySet()));
    server = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
  }

  private void serve() {
    while (true) {
      try (Socket socket = server.accept()) {
        handle(socket);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private synchronized void handle(Socket socket) throws IOException {
    DataInputStream in = new DataInputStream(socket.getInputStream());
    String[] request = readLine(in).split(" ");
    Map<String, String> headers = new HashMap<>();
    for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
      int colon = line.indexOf(':');
      headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
    }
    byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
    in.readFully(body);
    URI uri = URI.create(request[1]);
    Map<String, String> query = parse(uri.getRawQuery());
    query.putAll(parse(new String(body, StandardCharsets.UTF_8)));
    System.out.println(request[0] + " " + uri.getPath() + " " + query.keySet());

    String path = uri.getPath();
    String base = "http://" + uri.getAuthority() + "/FeedGateway/";
    Response response;
    if (path.endsWith("/exportOpml.go")) {
      response = exportOpml(query.get("uid"), base);
    } else if (path.endsWith("/mobileSignup.go") && query.containsKey("DIALOG-EVENT-signup")) {
      response = signUp(query.get("email"), query.get("template"));
    } else if (path.endsWith("/mobileSignup.go") && query.containsKey("DIALOG-EVENT-login")) {
      response = logIn(query.get("email"), query.get("pwd"));
    } else if (path.endsWith("/clipDialog.go") && query.containsKey("DIALOG-EVENT-batchAdd")) {
      response = addClips(query.get("uid"), query.get("eids"));
    } else if (path.endsWith("/rss.go")) {
      response = feed(query);
    } else {
      response = new Response(404, "Not found: " + path);
    }

    byte[] content = response.body.getBytes(StandardCharsets.UTF_8);
    boolean gzip = response.code == 200 && response.xml
        && headers.getOrDefault("accept-encoding", "").contains("gzip");
    if (gzip) {
      ByteArrayOutputStream packed = new ByteArrayOutputStream();
      try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
        out.write(content);
      }
      content = packed.toByteArray();
    }
    OutputStream out = socket.getOutputStream();
    out.write(("HTTP/1.1 " + response.code + " " + response.reason + "\r\n"
        + "Content-Type: " + (response.xml ? "text/xml; charset=UTF-8" : "text/plain") + "\r\n"
        + (gzip ? "Content-Encoding: gzip\r\n" : "")
        + "Content-Length: " + content.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    out.write(content);
    out.flush();
  }

  private Response exportOpml(String uid, String base) throws IOException {
    if (!subscriptions.containsKey(uid)) {
      return new Response(404, "Unknown account " + uid);
    }
    // one outline group a category, as FeedGateway exports them
    Map<String, StringBuilder> groups = new TreeMap<>();
    for (String name : subscriptions.get(uid)) {
      String rss = read(feeds.get(name));
      String title = escape(first(rss, "title"));
      groups.computeIfAbsent(first(rss, "category"), k -> new StringBuilder()).append(
          "    <outline text=\"" + title + "\" title=\"" + title + "\" type=\"rss\" xmlUrl=\""
          + escape(base + "rss.go?feed=" + name) + "\"/>\n");
    }
    StringBuilder opml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!-- generator=\"FeedGateway stand-in\" -->\n<opml version=\"1.0\">\n"
        + "<head>\n  <title>Subscriptions of " + uid + "</title>\n</head>\n<body>\n");
    for (Map.Entry<String, StringBuilder> group : groups.entrySet()) {
      String text = escape(group.getKey());
      opml.append("  <outline text=\"" + text + "\" title=\"" + text + "\">\n")
          .append(group.getValue()).append("  </outline>\n");
    }
    return new Response(opml.append("</body>\n</opml>\n").toString());
  }

  private Response signUp(String email, String template) {
    if (email == null || email.trim().isEmpty()) {
      return new Response(400, "Please enter your email address.");
    }
    if (logins.containsKey(email)) {
      return new Response(409, "The email " + email + " has signed up already.");
    }
    if (!subscriptions.containsKey(template)) {
      return new Response(404, "Unknown template account " + template);
    }
    String id = "fs" + (1000 + logins.size() + 1);
    String password = Integer.toString(100000 + random.nextInt(900000), 36);
    logins.put(email, new String[] {id, password});
    subscriptions.put(id, new ArrayList<>(subscriptions.get(template)));
    return new Response(200, id + "|" + password, "");
  }

  private Response logIn(String email, String password) {
    String[] login = logins.get(email);
    if (login == null || !login[1].equals(password)) {
      return new Response(403, "Wrong email or password.");
    }
    return new Response(200, login[0], "");
  }

  private Response addClips(String uid, String eids) {
    if (!subscriptions.containsKey(uid)) {
      return new Response(404, "Unknown account " + uid);
    }
    List<String> list = clips.computeIfAbsent(uid, k -> new ArrayList<>());
    for (String guid : (eids == null ? "" : eids).split(",")) {
      if (!guid.isEmpty() && !list.contains(guid)) {
        list.add(guid);
      }
    }
    return new Response(200, "OK", "");
  }

  /** A feed: at most me items and about ms KB; with fu=U, none that U was sent before. */
  private Response feed(Map<String, String> query) throws IOException {
    File file = feeds.get(query.get("feed"));
    if (file == null) {
      return new Response(404, "Unknown feed " + query.get("feed"));
    }
    String rss = read(file);
    int maxEntries = Integer.parseInt(query.getOrDefault("me", "1000"));
    int maxBytes = 1024 * Integer.parseInt(query.getOrDefault("ms", "1000"));
    Set<String> sentTo = query.containsKey("fu") ? sent.computeIfAbsent(query.get("fu"), k -> new HashSet<>()) : null;
    Matcher item = ITEM.matcher(rss);
    int head = item.find() ? item.start() : rss.indexOf("</channel>");
    StringBuilder out = new StringBuilder(rss.substring(0, head));
    int count = 0;
    for (boolean found = head < rss.indexOf("</channel>"); found && count < maxEntries; found = item.find()) {
      String guid = first(item.group(), "guid");
      if (sentTo != null && !sentTo.add(guid)) {
        continue;
      }
      if (count > 0 && out.length() + item.group().length() > maxBytes) {
        break;
      }
      out.append(item.group()).append("\n");
      count++;
    }
    return new Response(out.append("</channel>\n</rss>\n").toString());
  }

  private static String first(String xml, String tag) {
    Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
    return m.find() ? m.group(1) : "";
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }

  private static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  private static Map<String, String> parse(String query) {
    Map<String, String> values = new LinkedHashMap<>();
    if (query != null && !query.isEmpty()) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return values;
  }

  private static String readLine(DataInputStream in) throws IOException {
    StringBuilder line = new StringBuilder();
    for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
      if (c != '\r') {
        line.append((char) c);
      }
    }
    return line.toString();
  }

  private static final class Response {
    final int code;
    final String reason;
    final String body;
    final boolean xml;

    Response(String xml) {
      this(200, "OK", xml, true);
    }

    Response(int code, String reason) {
      this(code, reason, reason, false);
    }

    Response(int code, String reason, String body) {
      this(code, reason, body, false);
    }

    private Response(int code, String reason, String body, boolean xml) {
      this.code = code;
      this.reason = reason;
      this.body = body;
      this.xml = xml;
    }
  }
}
