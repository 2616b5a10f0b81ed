/*
 * Drives the DRM check screen, opened through menu entry 3, against a TestFileServer on port 80
 * that records every request path and its headers. The first two buttons only log certificate
 * failures, the third downloads the test file into external storage, and the fourth starts a
 * player on a ZoneHttpd URL that serves that file. ZoneHttpd is static, so setUp and tearDown
 * destroy it; that way no test inherits a running instance or its port.
 */
package kr.ixtevio.zoneplayer.com.gabia;

import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.fetch;
import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.sun.net.httpserver.Headers;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.ixtevio.lib.media.libs.ZoneHttpd;
import kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer;
import kr.ixtevio.zoneplayer.com.gabia.fragment.DownloadListFragment;

/** The DRM check screen, reached from the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class DrmCheckTest {

	/**
	 * The download is expected to request this path twice.
	 */
	private static final String PATH = "/service/certificate_dn/10-2.mp4";
	private TestFileServer server;

	@Before
	public void setUp() throws IOException {
		// Clears any instance an earlier test left behind.
		ZoneHttpd.destroy();
		server = new TestFileServer(80);	// api.drm-service.example:80 is this machine (src/test/resources/hosts)
	}

	@After
	public void tearDown() {
		server.close();
		ZoneHttpd.destroy();
	}

	private static boolean logged(String message) {
		// Matches the exact message text under the IMGTECHLIB tag.
		return ShadowLog.getLogsForTag("IMGTECHLIB").stream().anyMatch(l -> l.msg.equals(message));
	}

	private static boolean refused(int port) {
		// refused() returns true only when the connect attempt fails, meaning nothing listens on
		// the port any more.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	@Test
	public void drmScreenChecksTheCertificateDownloadsAndPlaysTheTestFile() throws Exception {
		// A 48 * 1024 = 49152-byte body is served at PATH.
		byte[] body = TestFileServer.bytes(48 * 1024, 7);
		server.put(PATH, body);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.tapMenu(activity, 3);
		assertTrue(MainActivityTest.content(activity) instanceof DownloadListFragment);

		activity.findViewById(R.id.button1).performClick();
		// With no certificate available, the certificate buttons only log their failures.
		assertTrue(logged("getCertificate Fail: 30"));
		activity.findViewById(R.id.button2).performClick();
		assertTrue(logged("getLocalCertificate ... FAILED"));

		activity.findViewById(R.id.button3).performClick();
		File file = new File(Environment.getExternalStorageDirectory(), "zoneplayer/10-2.mp4");
		// The download runs in the background, so the test polls until the file matches the body
		// byte for byte; an IOException while the file is still being written counts as not yet.
		waitFor("download", () -> {
			try {
				return file.exists() && Arrays.equals(body, Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				return false;
			}
		});
		// One download sends two requests to PATH.
		assertEquals(List.of(PATH, PATH), server.paths);
		Headers sent = server.headers.get(0);
		// The first request's eight headers are joined with spaces so that a single assertion
		// checks them all.
		assertEquals("10-2.mp4 3 test-user YOUR_USER_PW YOUR_USER_KEY andetc android-zplayer 1",
				String.join(" ", sent.getFirst("Filename"), sent.getFirst("Client-Id"), sent.getFirst("User-Id"),
						sent.getFirst("User-Pw"), sent.getFirst("User-Key"), sent.getFirst("Etcinfo"),
						sent.getFirst("Application"), sent.getFirst("Auth-Version")));

		activity.findViewById(R.id.button4).performClick();
		String vod = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData()
				.getQueryParameter("VODURL");
		// The port is read after button4 has started ZoneHttpd; VODURL is localhost on that port
		// followed by the absolute file path.
		int port = ZoneHttpd.getPort();
		assertEquals("http://localhost:" + port + file.getPath(), vod);
		// Fetching that URL must return the downloaded bytes.
		assertArrayEquals(body, fetch(vod));

		MainActivityTest.tapMenu(activity, 0);	// leaving the screen stops the local server
		// Polls until connecting to the old port is refused.
		waitFor("server stopped", () -> refused(port));
	}

	@Test
	public void downloadRefusedByTheServerEndsQuietlyAndKeepsTheEarlierFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "zoneplayer/10-2.mp4");
		file.getParentFile().mkdirs();
		// A 1024-byte file is already at the destination before the download.
		Files.write(file.toPath(), TestFileServer.bytes(1024, 3));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);	// the download runs within the tap
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.tapMenu(activity, 3);

		activity.findViewById(R.id.button3).performClick();	// the server has no such file: 404
		// The refused download still sends both requests.
		assertEquals(List.of(PATH, PATH), server.paths);
		// The earlier file is left exactly as it was.
		assertArrayEquals(TestFileServer.bytes(1024, 3), Files.readAllBytes(file.toPath()));
	}
}
