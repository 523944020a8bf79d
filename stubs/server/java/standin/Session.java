/*
 * Stand-in for the dispatch server and its HTTP API (not part of the app): one TCP connection of
 * the app, served on its own thread. Reads [Protocol.CLIENT][command] + the body whose length
 * Commands.BODY gives for that command, logs the frame and hands it to Commands under the state's
 * lock; send() writes one whole reply frame at a time.
 */
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Session implements Runnable {

	final DispatchServer srv;
	final Socket socket;
	private final PushbackInputStream pin;
	private final DataInputStream in;
	private final OutputStream out;
	/** The logged-in rider's phone number (null before 21 succeeds). */
	volatile String phone;
	private volatile boolean closed;

	Session(DispatchServer srv, Socket socket) throws IOException {
		this.srv = srv;
		this.socket = socket;
		this.pin = new PushbackInputStream(socket.getInputStream(), 8);
		this.in = new DataInputStream(pin);
		this.out = socket.getOutputStream();
	}

	String who() {
		return phone != null ? phone : socket.getRemoteSocketAddress().toString();
	}

	public void run() {
		try {
			while (!closed) {
				byte[] head = new byte[8];
				in.readFully(head);
				int magic = Wire.readInt(head, 0), cmd = Wire.readInt(head, 4);
				if (magic != Wire.CLIENT) {
					srv.log("[" + who() + "] <- bad header " + magic + "/" + cmd + ", looking for the next frame");
					cmd = resync();
				}
				byte[] body = readBody(cmd);
				if (body == null) {
					srv.log("[" + who() + "] <- " + cmd + " (unknown command, length unknown): left unanswered");
					cmd = resync();
					body = readBody(cmd);
					if (body == null)
						continue;
				}
				String name = Commands.NAME.get(cmd);
				srv.log("[" + who() + "] <- " + cmd + (name != null ? " " + name : "") + " (" + body.length + " bytes)");
				srv.received(this, cmd, body);
			}
		} catch (EOFException e) {
			srv.log("[" + who() + "] closed by the app");
		} catch (IOException e) {
			if (!closed)
				srv.log("[" + who() + "] connection error: " + e.getMessage());
		} finally {
			close();
			srv.gone(this);
		}
	}

	/** The body of a known command, or null when its length is not known. */
	private byte[] readBody(int cmd) throws IOException {
		Integer len = Commands.BODY.get(cmd);
		if (len == null)
			return null;
		if (len == Commands.LENGTH_PREFIXED) {
			byte[] l = new byte[4];
			in.readFully(l);
			int n = Wire.readInt(l, 0);
			byte[] body = new byte[4 + n];
			System.arraycopy(l, 0, body, 0, 4);
			in.readFully(body, 4, n);
			return body;
		}
		if (len == Commands.SUCCESS_20_OR_196) {
			// 4 comes as sendCmd(4, 5 ints) or as sendOrderSuccess (196 bytes). After 20 bytes,
			// the next frame's CLIENT magic (or silence) means the short form.
			byte[] first = new byte[20];
			in.readFully(first);
			if (nextIsFrameOrSilence())
				return first;
			byte[] body = new byte[196];
			System.arraycopy(first, 0, body, 0, 20);
			in.readFully(body, 20, 176);
			return body;
		}
		byte[] body = new byte[len];
		in.readFully(body);
		return body;
	}

	private boolean nextIsFrameOrSilence() throws IOException {
		byte[] peek = new byte[4];
		int n = 0;
		int old = socket.getSoTimeout();
		try {
			socket.setSoTimeout(400);
			while (n < 4) {
				int b = pin.read();
				if (b < 0)
					break;
				peek[n++] = (byte) b;
			}
		} catch (SocketTimeoutException e) {
			// nothing more came: the short form
		} finally {
			socket.setSoTimeout(old);
		}
		byte[] magic = new byte[4];
		Wire.putInt(magic, 0, Wire.CLIENT);
		boolean frame = true;
		for (int i = 0; i < n; i++)
			if (peek[i] != magic[i])
				frame = false;
		if (n > 0)
			pin.unread(peek, 0, n);
		return frame;
	}

	/** Skips bytes up to the next CLIENT magic and returns the command after it. */
	private int resync() throws IOException {
		int window = 0;
		while (true) {
			int b = in.readUnsignedByte();
			window = (window >>> 8) | (b << 24);
			if (window == Wire.CLIENT)
				return Integer.reverseBytes(in.readInt());
		}
	}

	/** Writes one reply frame ([length][command] + body) whole. */
	public void send(byte[] frame) {
		int cmd = Wire.readInt(frame, 4);
		synchronized (out) {
			if (closed)
				return;
			try {
				out.write(frame);
				out.flush();
				srv.log("[" + who() + "] -> " + cmd + " (" + (frame.length - 8) + " bytes)");
			} catch (IOException e) {
				srv.log("[" + who() + "] -> " + cmd + " failed: " + e.getMessage());
				close();
			}
		}
	}

	public void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	boolean isClosed() {
		return closed;
	}
}
