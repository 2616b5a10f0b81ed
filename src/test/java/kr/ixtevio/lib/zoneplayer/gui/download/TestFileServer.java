/*
 * Each download test builds one of these servers and puts byte arrays under paths. Download links
 * then point at the URLs that put returns. Requests are handled on pooled threads while the test
 * thread reads paths and headers, which is why those are copy-on-write lists. The static helpers
 * drive Robolectric's main looper and its dialogs from the test thread, because the app's
 * callbacks arrive on that looper.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * A file server on 127.0.0.1 for the download tests: serves the bytes put under a path in 4 KB
 * chunks, delayMillis apart (chunked encoding, no Content-Length, when chunked is set), and records
 * each request's path and headers. Also the tests' waits.
 */
public class TestFileServer implements Closeable {
	/**
	 * Paths are added in the order requests arrive. Tests compare this list with an exact sequence
	 * to prove that each file was fetched once and that cancelled or refused items were never
	 * requested.
	 */
	public final List<String> paths = new CopyOnWriteArrayList<>();
	public final List<Headers> headers = new CopyOnWriteArrayList<>();
	/**
	 * The field is volatile so that a value set by the test thread is seen by the handler threads.
	 * A 64 KB file sent as 16 chunks with 60 ms between them takes about a second, which leaves
	 * time to cancel it mid-file.
	 */
	public volatile int delayMillis = 20;
	public volatile boolean chunked;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Port 0 lets the system choose a free port, and put reads the real port back from the server
	 * address.
	 */
	public TestFileServer(int port) throws IOException {
		server = bind(port);
		server.createContext("/", exchange -> {
			paths.add(exchange.getRequestURI().getPath());
			headers.add(exchange.getRequestHeaders());
			byte[] body = files.get(exchange.getRequestURI().getPath());
			try (OutputStream out = exchange.getResponseBody()) {
				// An unknown path gets 404 with length -1, which means no body. For a known path,
				// length 0 makes HttpServer use chunked encoding; otherwise the exact byte count
				// is sent as Content-Length.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : chunked ? 0 : body.length);
				// For example, a 10 KB body goes out as 4096, 4096 and 2048 bytes. Each chunk is
				// flushed and followed by a sleep, so the client sees progress between chunks.
				for (int i = 0; body != null && i < body.length; i += 4096) {
					out.write(body, i, Math.min(4096, body.length - i));
					out.flush();
					Thread.sleep(delayMillis);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away (a cancelled download) or the server is closing
			} finally {
				// The exchange is closed in finally, so it is released even when the client
				// dropped the connection mid-body.
				exchange.close();
			}
		});
		// A cached pool lets a new request start while another handler is still sleeping between
		// chunks.
		server.setExecutor(executor);
		server.start();
	}

	/** A fixed port (80) may still be held by another test run on this machine: retry for 10 s. */
	private static HttpServer bind(int port) throws IOException {
		for (int tries = 0; ; tries++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 8);
			} catch (BindException e) {
				// After 50 failed tries 200 ms apart, the last BindException is rethrown. An
				// interrupt during a wait rethrows it at once.
				if (tries == 50) throw e;
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	/** Serves body under path; returns its URL. */
	public String put(String path, byte[] body) {
		files.put(path, body);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		// stop(0) does not wait for open exchanges. shutdownNow interrupts handlers that are
		// sleeping between chunks, and the handler's catch swallows that interrupt.
		server.stop(0);
		executor.shutdownNow();
	}

	public static byte[] bytes(int size, int seed) {
		byte[] b = new byte[size];
		// The content is fixed for a given size and seed: byte i is (i * 31 + seed) cut to a byte,
		// so seed 1 gives 1, 32, 63 and so on. Different seeds give different files, so
		// assertArrayEquals would catch two files being swapped.
		for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + seed);
		return b;
	}

	public static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Runs the main looper (its clock kept in step with real time) until done holds, at most 20 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		// Each pass advances the looper clock by 20 ms and then sleeps 20 ms of real time. This
		// lets posted delays and the server's threads move forward together until the 20 s
		// deadline.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) return;
			// The failure message includes the last dialog's message, which shows where the flow
			// stopped.
			if (System.currentTimeMillis() > end) fail("timed out waiting: " + what + " / " + (ShadowDialog.getLatestDialog() == null ? null : dialogMessage()));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The message of the dialog shown last. */
	public static String dialogMessage() {
		// The cast assumes the dialog shown last is an AlertDialog.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
	public static void answerDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling runs the work that the button click posted, such as dismissing the dialog and its
		// listener's effects.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
