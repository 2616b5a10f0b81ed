package kr.ixtevio.lib.zoneplayer.gui.download;

import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.answerDialog;
import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.bytes;
import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.dialogMessage;
import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.fetch;
import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.RemoteCallbackList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kr.ixtevio.lib.media.libs.ZoneHttpd;
import kr.ixtevio.lib.zoneplayer.IMGPlayer;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.zoneplayer.com.gabia.ZoneDownloadExActivity;

/**
 * A zoneplayer://download link downloads its files through DownloadService; closing
 * the download notification clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneDownloadProgressTest {

	/**
	 * Downloads for this site id are stored in the SITE subfolder returned by contentDir.
	 * ZoneDownloadBoxTest stores its seeded files there too.
	 */
	static final String SITE = "73301";

	private Application app;
	private TestFileServer server;
	private DownloadService service;
	ActivityController<ZoneDownloadExActivity> controller;
	ZoneDownloadExActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resetDownloads();
		server = new TestFileServer(0);
		// Robolectric creates no service on bindService: hand it DownloadService's binder
		service = Robolectric.buildService(DownloadService.class).create().get();
		// The binder comes from the same service object that closedScreenLetsGoOfTheService later
		// inspects for registered callbacks.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent(app, DownloadService.class)));
	}

	@After
	public void tearDown() {
		server.close();
		resetDownloads();
	}

	/** The download singletons outlive a test's application and folders: start each test afresh. */
	static void resetDownloads() {
		// The local HTTP server used for playback is static and outlives a test, so it is
		// destroyed here.
		ZoneHttpd.destroy();
		// The instance fields are set to null so the next getInstance builds a fresh object
		// against this test's application.
		ReflectionHelpers.setStaticField(ContentDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(ContentFileManager.class, "instance", null);
		((List<?>) ReflectionHelpers.getStaticField(DownloadService.class, "bundles")).clear();
		// The static flag stays true after closingTheNotificationClearsIt, so it is reset here.
		// Otherwise that state would carry into the next test.
		CancelNotificationReceiver.isCancelNotification = false;
	}

	/**
	 * Builds one JSON entry. iscert is sent as a quoted string, and for served items filename is
	 * the full URL returned by server.put.
	 */
	static String item(String fileName, String title, int isCert) {
		return "{\"filename\":\"" + fileName + "\",\"sitename\":\"테스트 사이트\",\"filetitle\":\"" + title
				+ "\",\"iscert\":\"" + isCert + "\",\"totallength\":\"90\",\"courseId\":\"c1\"}";
	}

	/** Opens the download activity with a link whose base64 JSON lists items, as a browser does. */
	void open(String head, String... items) {
		// head is placed straight before "userid", so a non-empty head must end with a comma. An
		// empty head gives a link with no siteid.
		String json = "{" + head + "\"userid\":\"user\",\"contents\":[" + String.join(",", items) + "]}";
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zoneplayer://download?"
				+ Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))));
		controller = Robolectric.buildActivity(ZoneDownloadExActivity.class, link).setup();
		activity = controller.get();
		// The download waits on the network prompt, so every test depends on this dialog being
		// answered.
		waitFor("network alert", () -> app.getString(R.string.dialog_message_download_change).equals(dialogMessage()));
		answerDialog(DialogInterface.BUTTON_POSITIVE);	// not on Wi-Fi: download anyway
	}

	/** Taps play as on a device without the player: its link finds no activity. Returns the link started instead. */
	static Uri playWithoutPlayer(Application app, View play) {
		// With checkActivities on, startActivity fails when nothing resolves the intent. Removing
		// IMGPlayer and registering a resolver for the store link leaves the store link as the
		// only one that can start.
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, IMGPlayer.class));
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
		play.performClick();
		return shadowOf(app).getNextStartedActivity().getData();
	}

	View row(int i) {
		// There is one child of layout_progress per item the activity accepted, in link order.
		return ((ViewGroup) activity.findViewById(R.id.layout_progress)).getChildAt(i);
	}

	int rows() {
		return ((ViewGroup) activity.findViewById(R.id.layout_progress)).getChildCount();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static File contentDir(Context context) {
		// The first external files directory plus ".zoneplayer/" and SITE, where DownloadService
		// leaves finished files.
		return new File(ContextCompat.getExternalFilesDirs(context, null)[0], ".zoneplayer/" + SITE);
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void linkDownloadsBothFilesStoresThemAndPlaysOneThroughTheLocalServer() throws Exception {
		// Different sizes and seeds make each file unique. 64 KB is sent as 16 chunks, long enough
		// for progress to show.
		byte[] a = bytes(64 * 1024, 1), b = bytes(40 * 1024, 2);
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", a), "1강", 0),
				item(server.put("/lec/b.mp4", b), "2강", 0));

		waitFor("two rows", () -> rows() == 2);
		assertTrue(text(row(0), R.id.tv_title).startsWith("1강 ["));
		assertTrue(text(row(1), R.id.tv_title).startsWith("2강 ["));
		// A notification with id 1024 appears while the download is running.
		waitFor("notification", () -> notifications().getNotification(1024) != null);
		assertNotNull(notifications().getNotification(1024).contentView);
		waitFor("progress", () -> text(row(0), R.id.tv_rate).endsWith("%"));

		// Both files are done once the last row shows its play button and the all-done dialog is
		// up.
		waitFor("both stored", () -> row(1).findViewById(R.id.ib_play).isShown()
				&& app.getString(R.string.dialog_message_download_all).equals(dialogMessage()));
		// The 64 KB file shows as 0.1 MB, so sizes are shown in MB to one decimal.
		assertEquals("0.1 MB", text(row(0), R.id.tv_size));
		assertTrue(text(row(0), R.id.tv_file_info).endsWith("제한없음"));
		assertArrayEquals(a, Files.readAllBytes(new File(contentDir(app), "a.mp4").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(contentDir(app), "b.mp4").toPath()));
		List<String> stored = new ArrayList<>();
		for (ZoneDownloadData d : ContentDatabase.getInstance(app).getAllFileInfoDetail()) {
			stored.add(d.fileTitle + " " + d.filePath + " " + d.siteName);
		}
		// Rows are stored in download order, with the stored file path and the site name from the
		// link.
		assertEquals(List.of("1강 " + new File(contentDir(app), "a.mp4") + " 테스트 사이트",
				"2강 " + new File(contentDir(app), "b.mp4") + " 테스트 사이트"), stored);
		// The notification is removed once the queue is finished.
		waitFor("notification cleared", () -> notifications().getNotification(1024) == null);

		row(0).findViewById(R.id.ib_play).performClick();
		Uri player = shadowOf(app).getNextStartedActivity().getData();
		assertEquals("zoneplayer://player", player.getScheme() + "://" + player.getHost());
		assertEquals("LocalPlay", player.getQueryParameter("PID"));
		assertEquals("1강", player.getQueryParameter("VODTitle"));
		String vod = player.getQueryParameter("VODURL");
		// Playback goes through ZoneHttpd on localhost, and fetching that URL must return exactly
		// the downloaded bytes.
		assertTrue(vod, vod.startsWith("http://localhost:" + ZoneHttpd.getPort() + "/"));
		assertArrayEquals(a, fetch(vod));
	}

	@Test
	public void playWithoutThePlayerOpensThisAppInTheStore() {
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(1024, 1)), "1강", 0));
		waitFor("stored", () -> rows() == 1 && row(0).findViewById(R.id.ib_play).isShown());
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
				playWithoutPlayer(app, row(0).findViewById(R.id.ib_play)));
	}

	@Test
	public void closedScreenLetsGoOfTheService() {
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(1024, 1)), "1강", 0));
		waitFor("stored", () -> rows() == 1 && row(0).findViewById(R.id.ib_play).isShown());
		controller.pause().stop().destroy();
		// After destroy, the activity has unregistered its callback from the service and unbound
		// its connection.
		assertEquals(0, ((RemoteCallbackList<?>) ReflectionHelpers.getField(service, "callbacks")).getRegisteredCallbackCount());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void certifiedFileEndsWithTheCertificateFailure() {
		// The second item has iscert 1 and a filename that was never put on the server.
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(1024, 1)), "1강", 0),
				item("lec/c.mp4", "3강", 1));

		waitFor("failure", () -> rows() == 2 && row(1).findViewById(R.id.layout_download_complete).isShown());
		assertEquals("인증서 다운로드 실패: 30", text(row(1), R.id.tv_size));
		assertFalse(row(1).findViewById(R.id.ib_play).isShown());
		assertEquals("1강", ContentDatabase.getInstance(app).getAllFileInfo().get(0).fileTitle);
		assertEquals(1, ContentDatabase.getInstance(app).getAllFileInfo().size());
		// Only a.mp4 was requested, so the certified item fails before anything is asked of the
		// file server.
		assertEquals(List.of("/lec/a.mp4"), server.paths);
	}

	@Test
	public void cancelOneThenCancelAll() {
		// At 60 ms per 4 KB chunk, each 64 KB file takes about a second, which leaves time for
		// both cancels.
		server.delayMillis = 60;
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(64 * 1024, 1)), "1강", 0),
				item(server.put("/lec/b.mp4", bytes(64 * 1024, 2)), "2강", 0),
				item(server.put("/lec/c.mp4", bytes(64 * 1024, 3)), "3강", 0));
		waitFor("three rows", () -> rows() == 3);

		// the running one: its row turns cancelled and the next file starts
		waitFor("first running", () -> text(row(0), R.id.tv_rate).endsWith("%"));
		row(0).findViewById(R.id.ib_cancel).performClick();
		waitFor("cancel dialog", () -> dialogMessage().equals(app.getString(R.string.dialog_message_cancel_item, "1강")));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// The row shows the cancelled text as soon as the dialog is confirmed, with no wait
		// needed.
		assertEquals("다운로드 취소", text(row(0), R.id.tv_size));
		waitFor("second running", () -> text(row(1), R.id.tv_rate).endsWith("%"));

		activity.findViewById(R.id.btn_cancel_all).performClick();
		waitFor("cancel all dialog", () -> dialogMessage().equals(app.getString(R.string.dialog_message_cancel_all)));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor("cancelled", () -> app.getString(R.string.dialog_message_download_cancel).equals(dialogMessage())
				&& "다운로드 취소".equals(text(row(1), R.id.tv_size)));
		assertEquals("다운로드 취소", text(row(2), R.id.tv_size));
		// b was started and then cut off, and c was never requested. None of the three finished,
		// so the database stays empty.
		assertEquals(List.of("/lec/a.mp4", "/lec/b.mp4"), server.paths);
		assertTrue(ContentDatabase.getInstance(app).getAllFileInfo().isEmpty());
		assertEquals(0, DownloadService.getDownloadCount());
		// Confirming the download-cancelled dialog finishes the activity.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelAllBetweenTwoFilesLeavesALaterLinkWhole() {
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(32 * 1024, 1)), "1강", 0),
				item(server.put("/lec/b.mp4", bytes(1024, 2)), "2강", 0));
		waitFor("first stored", () -> rows() == 2 && row(0).findViewById(R.id.ib_play).isShown());
		// The first file is already stored and the second is still small and unstarted, so the
		// cancel lands in the pause between them.
		activity.findViewById(R.id.btn_cancel_all).performClick();	// in the pause before the second starts
		waitFor("cancel all dialog", () -> dialogMessage().equals(app.getString(R.string.dialog_message_cancel_all)));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor("cancelled", () -> app.getString(R.string.dialog_message_download_cancel).equals(dialogMessage()));
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/c.mp4", bytes(32 * 1024, 3)), "3강", 0),
				item(server.put("/lec/d.mp4", bytes(1024, 4)), "4강", 0));
		waitFor("both stored", () -> rows() == 2 && row(1).findViewById(R.id.ib_play).isShown());
		// b is never fetched, and the next link still fetches both of its files.
		assertEquals(List.of("/lec/a.mp4", "/lec/c.mp4", "/lec/d.mp4"), server.paths);
	}

	@Test
	public void cancelledFileLeavesALaterLinksFileAtItsPlace() {
		server.delayMillis = 60;
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(64 * 1024, 1)), "1강", 0),
				item(server.put("/lec/b.mp4", bytes(1024, 2)), "2강", 0));
		waitFor("two rows", () -> rows() == 2);
		// The second item is still queued behind the slow first one when it is cancelled.
		row(1).findViewById(R.id.ib_cancel).performClick();
		waitFor("cancel dialog", () -> dialogMessage().equals(app.getString(R.string.dialog_message_cancel_item, "2강")));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor("first link done", () -> app.getString(R.string.dialog_message_download_all).equals(dialogMessage()));
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		server.delayMillis = 20;
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/c.mp4", bytes(32 * 1024, 3)), "3강", 0),
				item(server.put("/lec/d.mp4", bytes(1024, 4)), "4강", 0));
		waitFor("second link done", () -> rows() == 2 && app.getString(R.string.dialog_message_download_all).equals(dialogMessage()));
		// The cancelled b is never requested, and the later link's c and d are each fetched in its
		// place.
		assertEquals(List.of("/lec/a.mp4", "/lec/c.mp4", "/lec/d.mp4"), server.paths);
	}

	@Test
	public void fileAddedInThePauseBetweenDownloadsLetsEachFileBeFetchedOnce() {
		// the link's files are queued 300 ms apart: the third comes in the pause after the short first
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(1024, 1)), "1강", 0),
				item(server.put("/lec/b.mp4", bytes(64 * 1024, 2)), "2강", 0), item(server.put("/lec/c.mp4", bytes(1024, 3)), "3강", 0));
		waitFor("all stored", () -> rows() == 3 && app.getString(R.string.dialog_message_download_all).equals(dialogMessage()));
		// Each path appears exactly once and in link order, so no file was fetched twice.
		assertEquals(List.of("/lec/a.mp4", "/lec/b.mp4", "/lec/c.mp4"), server.paths);
	}

	@Test
	public void chunkedReplyIsStored() throws Exception {
		// With chunked set, the reply carries no Content-Length, so the download cannot know the
		// size in advance.
		server.chunked = true;
		byte[] a = bytes(10 * 1024, 1);
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", a), "1강", 0));

		// the row turns complete before the service writes the database
		waitFor("done", () -> rows() == 1 && row(0).findViewById(R.id.layout_download_complete).isShown()
				&& !ContentDatabase.getInstance(app).getAllFileInfo().isEmpty());
		assertTrue(row(0).findViewById(R.id.ib_play).isShown());
		assertArrayEquals(a, Files.readAllBytes(new File(contentDir(app), "a.mp4").toPath()));
		// The stored size is the 10240 bytes actually received, i.e. 10 * 1024.
		assertEquals("10240", ContentDatabase.getInstance(app).getAllFileInfo().get(0).fileSize);
	}

	@Test
	public void certifiedFileInADottedFolderEndsWithTheCertificateFailure() {
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(1024, 1)), "1강", 0),
				item("lec.v2/c", "3강", 1));

		waitFor("failure", () -> rows() == 2 && row(1).findViewById(R.id.layout_download_complete).isShown());
		assertEquals("인증서 다운로드 실패: 30", text(row(1), R.id.tv_size));
	}

	@Test
	public void closingTheNotificationClearsIt() {
		server.delayMillis = 60;
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(64 * 1024, 1)), "1강", 0));
		waitFor("progress in the notification", () -> rows() == 1 && text(row(0), R.id.tv_rate).endsWith("%")
				&& notifications().getNotification(1024) != null);

		// the close button of the notification's own view, as the user taps it
		View shown = notifications().getNotification(1024).contentView.apply(app, new FrameLayout(app));
		shown.findViewById(R.id.btn_close).performClick();
		waitFor("cleared", () -> notifications().getNotification(1024) == null);
		assertTrue(CancelNotificationReceiver.isCancelNotification);

		// later progress does not bring it back
		waitFor("stored", () -> row(0).findViewById(R.id.ib_play).isShown());
		// The notification stays gone through the rest of the download.
		assertNull(notifications().getNotification(1024));
	}

	@Test
	public void notificationReopensTheRunningDownloads() {
		server.delayMillis = 60;
		open("\"siteid\":\"" + SITE + "\",", item(server.put("/lec/a.mp4", bytes(64 * 1024, 1)), "1강", 0));
		waitFor("notification", () -> notifications().getNotification(1024) != null);

		// The notification's intent carries no link data. Reopening with it restores the rows from
		// the running service instead of starting new downloads.
		Intent reopen = shadowOf(notifications().getNotification(1024).contentIntent).getSavedIntent();
		assertNull(reopen.getData());
		activity = Robolectric.buildActivity(ZoneDownloadExActivity.class, reopen).setup().get();
		waitFor("restored row", () -> rows() == 1);
		assertTrue(text(row(0), R.id.tv_title).startsWith("1강"));
		waitFor("finishes in the reopened screen", () -> row(0).findViewById(R.id.ib_play).isShown());
	}

	@Test
	public void itemWhoseCertFlagIsNoNumberIsLeftOutAndTheOthersDownload() {
		// Only the iscert value is "0" in this item, so the replace turns just that flag into
		// "true", which is not a number.
		open("\"siteid\":\"" + SITE + "\",", item("lec/c.mp4", "3강", 0).replace("\"0\"", "\"true\""),
				item(server.put("/lec/a.mp4", bytes(1024, 1)), "1강", 0));

		waitFor("stored", () -> rows() == 1 && row(0).findViewById(R.id.ib_play).isShown());
		assertTrue(text(row(0), R.id.tv_title).startsWith("1강"));
		// The left-out item is never requested, while the next item in the same link downloads.
		assertEquals(List.of("/lec/a.mp4"), server.paths);
	}

	@Test
	public void linkWithoutSiteIdDownloadsNothing() {
		// An empty head leaves siteid out of the link.
		open("", item(server.put("/lec/a.mp4", bytes(1024, 1)), "1강", 0));

		waitFor("toast", () -> app.getString(R.string.toast_message_no_download).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows());
		assertEquals(0, DownloadService.getDownloadCount());
		// Nothing reached the file server.
		assertTrue(server.paths.isEmpty());
	}
}
