/*
 * Stand-in for the dispatch server and its HTTP API (not part of the app): the byte format of the
 * TCP frames, as AppManager's send* methods write them and its Recv* methods read them.
 *
 * - every int is 4 bytes, LITTLE-endian;
 * - text is EUC-KR; a variable text goes with a length field (its byte count) that the Recv method
 *   reads first; a fixed-size text field is NUL-padded (and read up to its first NUL);
 * - a request is [int Protocol.CLIENT][int command] + body (no length), a reply is
 *   [int body length][int command] + body.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public final class Wire {

	/** Protocol.CLIENT: the first int of every request the app sends. */
	public static final int CLIENT = 89475986;

	public static final Charset EUC_KR = Charset.forName("EUC-KR");

	private Wire() {
	}

	public static int readInt(byte[] buf, int pos) {
		return (buf[pos] & 0xFF) | ((buf[pos + 1] & 0xFF) << 8) | ((buf[pos + 2] & 0xFF) << 16)
				| ((buf[pos + 3] & 0xFF) << 24);
	}

	public static void putInt(byte[] buf, int pos, int v) {
		buf[pos] = (byte) v;
		buf[pos + 1] = (byte) (v >> 8);
		buf[pos + 2] = (byte) (v >> 16);
		buf[pos + 3] = (byte) (v >> 24);
	}

	public static byte[] text(String s) {
		return (s == null ? "" : s).getBytes(EUC_KR);
	}

	/** EUC-KR text up to the first NUL; a character cut in half at the end of a field is dropped. */
	public static String decode(byte[] buf, int off, int len) {
		int end = off;
		while (end < off + len && end < buf.length && buf[end] != 0)
			end++;
		CharsetDecoder dec = EUC_KR.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE).replaceWith("\uFFFD");
		try {
			CharBuffer cb = dec.decode(ByteBuffer.wrap(buf, off, end - off));
			return cb.toString().replace("\uFFFD", "").trim();
		} catch (Exception e) {
			return "";
		}
	}

	/** A reply frame: [int length of body][int command] + body. */
	public static byte[] frame(int cmd, byte[] body) {
		byte[] out = new byte[8 + body.length];
		putInt(out, 0, body.length);
		putInt(out, 4, cmd);
		System.arraycopy(body, 0, out, 8, body.length);
		return out;
	}

	/** Builds a reply body field by field. */
	public static final class Out {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

		public Out i(int v) {
			byte[] b = new byte[4];
			putInt(b, 0, v);
			buf.write(b, 0, 4);
			return this;
		}

		/** One byte (Recv methods that read data[offset++]). */
		public Out b(int v) {
			buf.write(v & 0xFF);
			return this;
		}

		public Out bytes(byte[] b) {
			buf.write(b, 0, b.length);
			return this;
		}

		/** A text of exactly n bytes, NUL-padded (cut at n bytes). */
		public Out fixed(String s, int n) {
			byte[] t = text(s);
			byte[] f = new byte[n];
			System.arraycopy(t, 0, f, 0, Math.min(t.length, n));
			return bytes(f);
		}

		public int size() {
			return buf.size();
		}

		public byte[] body() {
			return buf.toByteArray();
		}

		public byte[] frame(int cmd) {
			return Wire.frame(cmd, body());
		}
	}

	/** Reads a request body field by field. */
	public static final class In {
		private final byte[] buf;
		private int pos;

		public In(byte[] buf) {
			this.buf = buf;
		}

		public int i() {
			if (pos + 4 > buf.length) {
				pos += 4;
				return 0;
			}
			int v = readInt(buf, pos);
			pos += 4;
			return v;
		}

		/** A NUL-padded text field of n bytes. */
		public String fixed(int n) {
			String s = pos < buf.length ? decode(buf, pos, Math.min(n, buf.length - pos)) : "";
			pos += n;
			return s;
		}

		public String text(int n) {
			return fixed(n);
		}

		public int at(int p) {
			return readInt(buf, p);
		}

		public int length() {
			return buf.length;
		}
	}
}
