/*
 * Robolectric tests of the download box. Each test seeds files and ContentDatabase rows directly,
 * as a finished download would, then opens the box through MainActivity's sliding menu. It then
 * works the list's play and remove buttons and the discard-all button, and checks the started
 * intents, the dialogs, the files on disk and the database. setUp and tearDown both call
 * ZoneDownloadProgressTest.resetDownloads, so the database and file-manager singletons start empty
 * and bound to this test's application.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.answerDialog;
import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.dialogMessage;
import static kr.ixtevio.lib.zoneplayer.gui.download.TestFileServer.waitFor;
import static kr.ixtevio.lib.zoneplayer.gui.download.ZoneDownloadProgressTest.SITE;
import static kr.ixtevio.lib.zoneplayer.gui.download.ZoneDownloadProgressTest.contentDir;
import static kr.ixtevio.lib.zoneplayer.gui.download.ZoneDownloadProgressTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.zoneplayer.com.gabia.MainActivity;
import kr.ixtevio.zoneplayer.com.gabia.ZoneDownloadExActivity;

/**
 * The download box, opened from the sliding menu, lists the stored files, plays them and
 * deletes one or all.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneDownloadBoxTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ZoneDownloadProgressTest.resetDownloads();
	}

	@After
	public void tearDown() {
		ZoneDownloadProgressTest.resetDownloads();
	}

	/** A downloaded file as DownloadService leaves it: in the content folder and in the database. */
	private File store(String name, String title) throws Exception {
		// The file is written into the same site folder that contentDir points at, so deleting
		// everything can later be checked by listing that folder.
		File file = new File(ContentFileManager.getInstance(app).makeSubDirectory(SITE), name);
		Files.write(file.toPath(), TestFileServer.bytes(1024, 1));
		ZoneDownloadData data = new ZoneDownloadData();
		data.siteId = SITE;
		data.siteName = "테스트 사이트";
		data.userId = "user";
		data.courseId = "c1";
		// fileName holds the file's remote URL, while filePath holds the local path that play and
		// delete use.
		data.fileName = "http://127.0.0.1/lec/" + name;
		data.filePath = file.getPath();
		data.fileTitle = title;
		// The file holds only 1024 bytes, but fileSize claims 2048000. The row's 2.0 MB therefore
		// shows that the size comes from the database, not from the file.
		data.fileSize = "2048000";
		// A totalLength of "90" appears in the row as 01:30.
		data.totalLength = "90";
		data.createDate = 86400 * 365;
		ContentDatabase.getInstance(app).addFileInfo(data);
		return file;
	}

	/** Opens the box from the home screen's sliding menu entry. */
	private ZoneDownloadExActivity openBox() {
		// setup() runs create, start and resume, so the menu fragment is attached and its ListView
		// exists.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = ((ListFragment) main.getSupportFragmentManager()
				.findFragmentById(kr.ixtevio.zoneplayer.com.gabia.R.id.menu_frame)).getListView();
		// Position 4 is the menu's download box entry. The row view for that position is passed as
		// the clicked view, as a real tap would pass it.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		// Under Robolectric, startActivity only records the intent, so the box activity is built
		// from that recorded intent by hand.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ZoneDownloadExActivity.class.getName(), started.getComponent().getClassName());
		ZoneDownloadExActivity activity = Robolectric.buildActivity(ZoneDownloadExActivity.class, started).setup().get();
		// Idling lets the box finish the work it posted while loading its list and any dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void playHandsTheTitleWholeToThePlayer() throws Exception {
		// The title contains an ampersand. The assertion checks that it reaches the player as one
		// VODTitle value rather than being split into another query parameter.
		store("a.mp4", "1&2강");
		ListView list = openBox().findViewById(R.id.lv_download_box);
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_play).performClick();
		assertEquals("1&2강", shadowOf(app).getNextStartedActivity().getData().getQueryParameter("VODTitle"));
	}

	@Test
	public void playWithoutThePlayerOpensThisAppInTheStore() throws Exception {
		store("a.mp4", "1강");
		ListView list = openBox().findViewById(R.id.lv_download_box);
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), ZoneDownloadProgressTest
				.playWithoutPlayer(app, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_play)));
	}

	@Test
	public void boxListsPlaysAndDeletesStoredFiles() throws Exception {
		// With nothing stored, opening the box shows the no-content dialog.
		openBox();
		assertEquals(app.getString(R.string.dialog_message_no_content), dialogMessage());

		File a = store("a.mp4", "1강");
		File b = store("b.mp4", "2강");
		// The box is opened again, so the new activity reads the two rows stored after the first
		// opening.
		ZoneDownloadExActivity activity = openBox();
		ListView list = activity.findViewById(R.id.lv_download_box);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1강", text(row, R.id.tv_title));
		assertEquals("테스트 사이트", text(row, R.id.tv_site));
		// Only the part after " / " is checked; the part before it is not compared.
		assertTrue(text(row, R.id.tv_create_time).endsWith(" / 2.0 MB"));
		assertEquals("기간 제한없음 / 01:30", text(row, R.id.tv_expiry_time));

		row.findViewById(R.id.iv_play).performClick();
		assertEquals("file://" + a.getPath(),
				shadowOf(app).getNextStartedActivity().getData().getQueryParameter("VODURL"));

		row.findViewById(R.id.iv_remove).performClick();
		// The confirmation dialog is posted, so the looper must run before the dialog can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.dialog_message_remove_item, "1강"), dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Deletion completes asynchronously, so the adapter count is polled instead of read
		// straight after the click.
		waitFor("one deleted", () -> list.getAdapter().getCount() == 1);
		assertFalse(a.exists());
		// The remaining row must be the second file. This shows that the first row's button
		// deleted that row's own entry.
		assertEquals("2강", ContentDatabase.getInstance(app).getAllFileInfo().get(0).fileTitle);
		assertEquals(1, ContentDatabase.getInstance(app).getAllFileInfo().size());

		activity.findViewById(R.id.ib_dicard_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.dialog_message_remove_all), dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor("all deleted", () -> list.getAdapter().getCount() == 0);
		assertFalse(b.exists());
		// Discarding everything empties the site folder as well as the database.
		assertEquals(0, contentDir(app).list().length);
		assertTrue(ContentDatabase.getInstance(app).getAllFileInfo().isEmpty());
	}
}
