/*
 * RadioHostStub: a stand-in for the remote radio and podcast host that Audio95561's tracks point at
 * (http://localhost:18765/...). It is NOT the real host: it serves small local files from
 * stubs/server/data so that runs and tests reach a remote file, a live stream with its SHOUTcast v1
 * status page, and an RSS podcast feed whose enclosures it also serves.
 *
 *   /Audio95561/remote.wav    a remote audio file (audio/wav)
 *   /stream                   the live stream: an mp3 clip sent over and over, in real time
 *   /7.html                   the stream's SHOUTcast v1 status page (live listener counts)
 *   /feed.xml                 RSS 2.0 feed; each item encloses /Audio95561/episodeN.wav
 *   /Audio95561/episodeN.wav  the episodes
 *   /notaudio.html            an HTML page, for the refused-MIME case
 * Anything else is 404. Run from the project root: java ... com.velreNo.MaherZain2016.stubs.RadioHostStub [port]
 */
package com.velreNo.MaherZain2016.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RadioHostStub {
	public static final int DEFAULT_PORT = 18765;
	private static final String SONG_TITLE = "Test Radio - Test Tone";
	private static final int BITRATE = 32;
	private static final int MAX_LISTENERS = 32;

	private final int port;
	private final File dataDir = new File("stubs/server/data");
	private final Map<String, Integer> listeners = new HashMap<String, Integer>();
	private int peakListeners;
	private HttpServer server;
	private ExecutorService executor;
	private volatile boolean running;

	public RadioHostStub(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		running = true;
		server.start();
	}

	public void stop() {
		running = false;
		server.stop(0);
		executor.shutdownNow();
	}

	/** The bound port (differs from the constructor's when that was 0). */
	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/Audio95561/remote.wav") || path.matches("/Audio95561/episode[12]\\.wav")) {
				send(ex, "audio/wav", Files.readAllBytes(new File(dataDir, path.substring(path.lastIndexOf('/') + 1)).toPath()));
			} else if (path.equals("/stream")) {
				stream(ex);
			} else if (path.equals("/7.html")) {
				send(ex, "text/html", statusPage().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/feed.xml")) {
				send(ex, "application/rss+xml", feed().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/notaudio.html")) {
				send(ex, "text/html", "<html><body>Not audio.</body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(200, -1);
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	/**
	 * Sends the clip in a loop at its own bitrate (one clip, then a clip's duration of waiting), counting
	 * the listener, until it hangs up or the host stops.
	 */
	private void stream(HttpExchange ex) throws IOException {
		byte[] clip = Files.readAllBytes(new File(dataDir, "stream.mp3").toPath());
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.getResponseHeaders().set("icy-name", "Test Radio");
		ex.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(200, -1);
			return;
		}
		String client = ex.getRemoteAddress().getAddress().getHostAddress();
		synchronized (listeners) {
			listeners.merge(client, 1, Integer::sum);
			peakListeners = Math.max(peakListeners, currentListeners());
		}
		try {
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			// The stream never carries in-band ICY metadata, even when a client sends
			// Icy-MetaData: 1. A SHOUTcast server instead answers with icy-metaint and puts the
			// song title into the stream every that many bytes.
			while (running) {
				out.write(clip);
				out.flush();
				Thread.sleep(clip.length * 8L / BITRATE);
			}
		} catch (IOException | InterruptedException e) {
			// The listener hung up, or the host stopped.
		} finally {
			synchronized (listeners) {
				if (listeners.merge(client, -1, Integer::sum) == 0) {
					listeners.remove(client);
				}
			}
		}
	}

	private int currentListeners() {
		int n = 0;
		for (int count : listeners.values()) {
			n += count;
		}
		return n;
	}

	/** SHOUTcast v1 7.html: current,status,peak,max,unique,bitrate,song title. */
	private String statusPage() {
		synchronized (listeners) {
			// Status is always 1 and the listener limit a fixed 32 here. A SHOUTcast v1 server
			// reports status 0 when no source is connected, and its configured limit as the max.
			return "<html><body>" + currentListeners() + ",1," + peakListeners + "," + MAX_LISTENERS + ","
					+ listeners.size() + "," + BITRATE + "," + SONG_TITLE + "</body></html>";
		}
	}

	private String feed() {
		String base = "http://localhost:" + getPort() + "/Audio95561/";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n"
				+ "<channel>\n<title>Test Podcast</title>\n<link>http://localhost/</link>\n"
				+ "<description>Test episodes served by the host stand-in.</description>\n");
		for (int i = 1; i <= 2; i++) {
			sb.append("<item>\n<title>Episode ").append(i).append("</title>\n<itunes:author>Test Artist</itunes:author>\n")
					.append("<enclosure url=\"").append(base).append("episode").append(i)
					.append(".wav\" length=\"").append(new File(dataDir, "episode" + i + ".wav").length())
					.append("\" type=\"audio/wav\"/>\n</item>\n");
		}
		return sb.append("</channel>\n</rss>\n").toString();
	}

	public static void main(String[] args) throws IOException {
		RadioHostStub host = new RadioHostStub(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		host.start();
		System.out.println("Radio host stand-in on http://localhost:" + host.getPort() + "/ (Ctrl-C stops it)");
	}
}
