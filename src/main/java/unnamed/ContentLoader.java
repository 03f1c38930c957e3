/*
 * Gets a document either from url over HTTP or from stored bytes, runs an XmlParser over it and
 * passes the parser to the subclass's parse. start enqueues run unless running is set. run tells
 * the listener before and after the work, and in its finally block clears running and closes the
 * stream and the connection. With Settings.offlineCache on, the network stream is wrapped so its
 * bytes are recorded and kept in cachedData. Together with gzipped, those bytes let a later run
 * replay the same input. setUrl, setCachedData and setListener refuse changes while running is
 * set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public abstract class ContentLoader implements Runnable {
  /**
   * Set at the start of run and cleared in its finally block; read by start and checkNotRunning.
   */
  public boolean running = false;
  private String url;
  public byte[] cachedData;
  /**
   * Tells whether cachedData holds compressed bytes; set from the response header or by
   * setCachedData.
   */
  public boolean gzipped = false;
  public boolean failed = false;
  public TaskListener listener;

  public final void start() {
    if (!running) {
      TaskRunner.enqueue(this);
    }
  }

  public void run() {
    running = true;
    HttpConnection http = null;
    InputStream in = null;
    InputStream urlIn = null;
    try {
      listener.onTaskStarted(this);
      Log.debug("----> create parser.");
      XmlParser parser = new XmlParser();
      // step 1 - Get data from URL
      if (cachedData == null) {
        // connect
        Log.debug("Connecting to " + url);
        http = (HttpConnection) Connector.open(url);
        // Only asks for gzip; whether it is used is decided by the Content-Encoding of the
        // response.
        if (Settings.compression) {
          http.setRequestProperty("Accept-Encoding", "gzip");
        }
        String encoding = http.getHeaderField("Content-Encoding");
        // The recording wrapper sits beneath the GZIP stream, so the recorded bytes are the
        // compressed wire bytes, which is why gzipped must be kept with them.
        urlIn = Settings.offlineCache ?
          new RecordingInputStream(http.openInputStream()) : http.openInputStream();
        if (encoding != null && encoding.indexOf("gzip") != -1) {
          // GZIP compression on.
          gzipped = true;
          in = new GZIPInputStream(urlIn);
        } else {
          // plain text input stream.
          in = urlIn;
        }
      } else {
        // construct from previously retrieved data
        in = new ByteArrayInputStream(cachedData);
        // Replayed bytes are decompressed the same way the original response was.
        if (gzipped) {
          in = new GZIPInputStream(in);
        }
      }

      // step 2 - Parse XML
      Log.debug("----> about to parse xml.");
      // The input is always decoded as UTF-8, whatever charset the response declares.
      parser.parse(in, "UTF-8");
      // After the subclass parse, cachedData is replaced. It gets the recorded bytes after a
      // network fetch with offlineCache on, and becomes null otherwise, which includes a replay
      // from cachedData itself.
      parse(parser);
      // step 3 - recycle cached bytes
      cachedData = (urlIn == null || !Settings.offlineCache) ?
        null : ((RecordingInputStream) urlIn).getRecordedBytes();
      Log.debug("----> xml parsing finished.");
    } catch (Throwable e) {
      // Any failure, including IOException and XmlParseException, is rethrown unchecked; the
      // finally block still runs.
      throw Utils.toRuntime(e);
    } finally {
      try {
        // A failing listener is only printed, so running is still cleared and the stream and
        // connection are still closed.
        listener.onTaskFinished(this);
      } catch (Throwable t) {
        t.printStackTrace();
      } finally {
        failed = false;
        running = false;
      }
      try {
        if (in != null) {
          in.close();
        }
      } catch (Throwable t) {
      }
      try {
        if (http != null) {
          http.close();
        }
      } catch (Throwable t) {
      }
    }
  }

  public abstract void parse(XmlParser parser) throws IOException, XmlParseException;

  /**
   * Drops any cached bytes so the next run fetches from the network.
   */
  public void setUrl(String url) {
    checkNotRunning();
    this.url = url;
    cachedData = null;
  }

  public final void setCachedData(byte[] data, boolean gzipped) {
    checkNotRunning();
    cachedData = data;
    this.gzipped = gzipped;
    // With url cleared and cachedData set, the next run replays the bytes instead of connecting.
    url = null;
  }

  public final void checkNotRunning() {
    if (running) {
      throw new WrappedException("Cannot change feed when parser is alive.");
    }
  }

  public final void setListener(TaskListener listener) {
    checkNotRunning();
    this.listener = listener;
  }
}
