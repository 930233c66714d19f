/*
 * Stand-in for a radio station's Shoutcast stream server, which can't be had here: a small working
 * replacement that serves what the app asks of one.
 *
 *   /stream       a live audio stream: an endless 440 Hz tone as 8 kHz 8-bit mono WAV, sent at its
 *                 own pace (64 kbps)
 *   /7.html       the status page: current listeners, status, peak, max, unique, bitrate, title
 *   /listen.pls   a playlist link that points at /stream
 *   /track.wav    a finite audio file: one second of the tone as a WAV, with its Content-Length
 *
 * Start it with: java stubs/server/StreamServer.java PORT [MAX_LISTENERS]
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class StreamServer implements Runnable {
	static final String TITLE = "Sine tone, 440 Hz";
	static final int SAMPLE_RATE = 8000;

	private final ServerSocket socket;
	private Thread thread;
	private final int maxListeners;
	private final Set<InetAddress> clients = new HashSet<>();
	private int listeners;
	private int peakListeners;

	public StreamServer(int port, int maxListeners) throws IOException {
		this.socket = new ServerSocket(port);
		this.maxListeners = maxListeners;
	}

	public static void main(String[] args) throws IOException {
		StreamServer server = new StreamServer(Integer.parseInt(args[0]), (args.length > 1) ? Integer.parseInt(args[1]) : 32);
		System.out.println("Serving on port " + args[0]);
		server.run();
	}

	/** Starts serving on a thread of its own. */
	public static StreamServer start(int port, int maxListeners) throws IOException {
		StreamServer server = new StreamServer(port, maxListeners);
		server.thread = new Thread(server, "StreamServer");
		server.thread.setDaemon(true);
		server.thread.start();
		return server;
	}

	/** Stops serving; the port is free again once the serving thread has left accept. */
	public void close() throws IOException {
		socket.close();
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				new Thread(() -> serve(client)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
			String request = in.readLine();
			String host = "localhost:" + socket.getLocalPort();
			String line;

			while ((line = in.readLine()) != null && !line.isEmpty()) {
				if (line.regionMatches(true, 0, "Host:", 0, 5)) {
					host = line.substring(5).trim();
				}
			}

			String path = (request == null) ? "" : request.split(" ")[1];
			OutputStream out = c.getOutputStream();

			if (path.equals("/stream")) {
				stream(c.getInetAddress(), out);
			} else if (path.equals("/7.html")) {
				send(out, "text/html", "<html><body>" + status() + "</body></html>");
			} else if (path.equals("/track.wav")) {
				ByteArrayOutputStream track = new ByteArrayOutputStream();
				track.write(wavHeader(SAMPLE_RATE));
				track.write(tone());
				send(out, "audio/wav", track.toByteArray());
			} else if (path.equals("/listen.pls")) {
				send(out, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=http://" + host + "/stream\nTitle1="
						+ TITLE + "\nLength1=-1\nVersion=2\n");
			} else {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The figures of /7.html, each from this server's own state. */
	synchronized String status() {
		// The second field is always 1 here because the tone never stops, whereas a Shoutcast
		// server reports 0 there while no source feeds it.
		return listeners + ",1," + peakListeners + "," + maxListeners + "," + clients.size() + "," + (SAMPLE_RATE * 8 / 1000)
				+ "," + TITLE;
	}

	private static void send(OutputStream out, String type, String body) throws IOException {
		send(out, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(OutputStream out, String type, byte[] bytes) throws IOException {
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
	}

	private void stream(InetAddress address, OutputStream out) throws IOException {
		// Listeners past maxListeners are still let in and counted, unlike a Shoutcast server,
		// which turns a listener away once it is full; here the limit only shows up as a figure in
		// /7.html.
		synchronized (this) {
			listeners++;
			peakListeners = Math.max(peakListeners, listeners);
			clients.add(address);
		}

		try {
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-name: " + TITLE + "\r\nicy-br: "
					+ (SAMPLE_RATE * 8 / 1000) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(wavHeader(-1));

			byte[] second = tone();

			while (true) {
				out.write(second);
				out.flush();
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (this) {
				listeners--;
			}
		}
	}

	/** One second of the 440 Hz tone. */
	private static byte[] tone() {
		byte[] second = new byte[SAMPLE_RATE];

		for (int i = 0; i < second.length; i++) {
			second[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
		}

		return second;
	}

	/** A WAV header for dataLength bytes; -1 lets the data run on as far as a header can say. */
	private static byte[] wavHeader(int dataLength) {
		java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt((dataLength < 0) ? -1 : 36 + dataLength)
				.put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
		header.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE)
				.putShort((short) 1).putShort((short) 8);
		header.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(dataLength);
		return header.array();
	}
}
