// Stand-in for the native libzonehttpd under Robolectric: a local HTTP server on localhost that serves files and relays http URLs.
package kr.ixtevio.lib.media.shadows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.ixtevio.lib.media.libs.LibZoneHttpd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Implements LibZoneHttpd's native server methods. ZoneHttpd.getURI turns "file://<path>" into
 * http://localhost:<port><path>, served here from the file system (with Range requests), and
 * "http://..." into http://localhost:<port>/http://..., fetched and passed on.
 */
@Implements(value = LibZoneHttpd.class, isInAndroidSdk = false)
public class ShadowLibZoneHttpd {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
	private static final int BUFFER_SIZE = 16 * 1024;

	private HttpServer server;
	private ExecutorService executor;

	@Implementation
	protected int nativeStart() {
		if (server != null) return 0;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
		} catch (IOException e) {
			return -1;
		}
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					String raw = exchange.getRequestURI().getRawPath();
					if (raw.startsWith("/http://")) {
						relay(exchange);
					} else {
						serveFile(exchange);
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return 0;
	}

	@Implementation
	protected int nativeStop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
		return 0;
	}

	@Implementation
	protected int nativeGetPort() {
		return (server == null) ? 0 : server.getAddress().getPort();
	}

	private static void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int code = 200;

		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = (range == null) ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
			if (m.group(1).length() == 0) {			// bytes=-N: the last N bytes
				start = Math.max(0, length - Long.parseLong(m.group(2)));
			} else {
				start = Long.parseLong(m.group(1));
				if (m.group(2).length() > 0) end = Math.min(end, Long.parseLong(m.group(2)));
			}
			if (start >= length || start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}

		String type = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = end - start + 1;
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, count == 0 ? -1 : count);

		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buf = new byte[BUFFER_SIZE];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) break;
				out.write(buf, 0, n);
				count -= n;
			}
		} finally {
			in.close();
		}
	}

	private static void relay(HttpExchange exchange) throws IOException {
		String target = exchange.getRequestURI().toString().substring(1);
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(target).openConnection();
		} catch (IOException e) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		conn.setConnectTimeout(5000);
		conn.setRequestMethod(exchange.getRequestMethod());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null) conn.setRequestProperty("Range", range);

		int code;
		try {
			code = conn.getResponseCode();
		} catch (IOException e) {
			exchange.sendResponseHeaders(502, -1);
			return;
		}
		for (String name : new String[] {"Content-Type", "Content-Range", "Accept-Ranges"}) {
			String value = conn.getHeaderField(name);
			if (value != null) exchange.getResponseHeaders().set(name, value);
		}
		long length = conn.getContentLengthLong();
		InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
		if ("HEAD".equals(exchange.getRequestMethod()) || in == null) {
			if (length >= 0) exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
			exchange.sendResponseHeaders(code, -1);
			conn.disconnect();
			return;
		}
		exchange.sendResponseHeaders(code, length == 0 ? -1 : Math.max(length, 0));
		try {
			OutputStream out = exchange.getResponseBody();
			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
