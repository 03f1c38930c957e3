/*
 * Wraps another input stream and, while `Settings.offlineCache` is true, copies every byte
 * returned by a read into an in-memory buffer. The setting is checked on each read, so turning it
 * off part-way leaves a partial recording. `getRecordedBytes` returns what was collected so far.
 * Skip, mark and available are passed straight to the source and are not recorded.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RecordingInputStream extends InputStream {
	private InputStream source;
	private ByteArrayOutputStream recorded = new ByteArrayOutputStream();
	
	public RecordingInputStream(InputStream source){
		this.source = source;
	}

	public byte[] getRecordedBytes() {
		return recorded.toByteArray();
	}
	
	public int read() throws IOException {
		int i = source.read();
		
		// End of stream (-1) is never written into the recording.
		if (i != -1 && Settings.offlineCache) {
			recorded.write(i);
		}
		return i;
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		int i = source.read(b, off, len);
		// Only positive counts are recorded; a return of 0 or -1 adds nothing.
		if (i > 0 && Settings.offlineCache) {
			recorded.write(b, off, i);
		}
		
		return i;
	}
	
	public int read(byte[] b) throws IOException {
		int i = source.read(b);
		if (i > 0 && Settings.offlineCache) {
			recorded.write(b, 0, i);
		}
		
		return i;
	}
	
	public int available() throws IOException {
		return source.available();
	}
	
	public void close() throws IOException {
		try {
			if (source != null) {
				source.close();
			}
		} finally {
			// `super.close` runs even if closing the source throws.
			super.close();
		}
		
	}
	
	public synchronized void mark(int readlimit) {
		source.mark(readlimit);
	}
	
	public boolean markSupported() {
		return source.markSupported();
	}
	
	public synchronized void reset() throws IOException {
		source.reset();
		
		// The whole recording is emptied on rewind. Bytes read again after the mark are recorded
		// once, and bytes read before the mark are dropped as well.
		recorded.reset();
	}
	
	public long skip(long n) throws IOException {
		// Skipped bytes are not copied into the recording.
		return source.skip(n);
	}
}
