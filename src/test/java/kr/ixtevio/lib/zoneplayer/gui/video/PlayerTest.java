/*
 * Drives the two player screens end to end under Robolectric: route() opens a link in IMGPlayer
 * and captures the intent it forwards, and open() builds the activity that intent resolves to and
 * sends the surface callback that no real window provides. The dialog, answer and start helpers
 * move through the player's dialogs by polling the main looper, and play() advances playback time
 * against a ShadowMediaPlayer that knowTheMedia() prepares before each test. Each test sets
 * ConfigurationManager before open(), because routing and the screens read those settings at
 * start. The controller and server fields let close() tear down whatever a test left running.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import kr.ixtevio.lib.media.libimgcore.LibIMG;
import kr.ixtevio.lib.zoneplayer.IMGPlayer;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.network.NetworkManager;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.widget.BasePlayerView;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialog;
import kr.ixtevio.zoneplayer.com.gabia.BasePlayerExActivity;
import kr.ixtevio.zoneplayer.com.gabia.ZonePlayerExActivity;

/** A zoneplayer:// link routed to the base or the extended player, and playing it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest implements BaseInterface {

	/**
	 * MEDIA is only a ShadowMediaPlayer data source, so no HTTP server is involved; knowTheMedia()
	 * registers it.
	 */
	private static final String MEDIA = "http://127.0.0.1/lecture.mp4";
	/**
	 * 120000 ms is two minutes, which the length overlay shows as "02:00"; play(LENGTH) uses it to
	 * run past the end from any position.
	 */
	private static final int LENGTH = 120000;
	/**
	 * PlayCurTime=30 makes continuing resume at "00:30", and BookmarkList=10,20 yields two rows,
	 * the first shown as "00:00:10".
	 */
	private static final String LINK = "zoneplayer://player?SiteID=1&UserID=u&PID=p&VODURL=" + MEDIA
			+ "&VODTitle=T&PlayCurTime=30&BookmarkList=10,20";

	/**
	 * Shared by open(), close() and the tests that recreate or destroy the screen; a test that
	 * destroys the screen itself nulls it so close() does not destroy it a second time.
	 */
	private ActivityController<? extends BasePlayerActivity> controller;
	/**
	 * Only the LMS test starts a server; close() stops it when it is non-null.
	 */
	private HttpServer server;

	@Before
	public void knowTheMedia() {
		// MediaInfo takes a duration of 120000 ms and a preparation delay of 0, so the shadow
		// player prepares at once; an unregistered source such as none.mp4 fails instead and
		// produces the media error dialog.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		// Cellular is allowed by default so the network warning stays away; only
		// mobileDataWithCellularOffAsksBeforePlaying turns it off.
		ConfigurationManager.setCellularAvailable(true);
	}

	@After
	public void close() {
		// Null when the test opened no player or already destroyed it.
		if (controller != null) {
			// Pause, stop and destroy run in lifecycle order so the screen's teardown completes
			// before the next test.
			controller.pause().stop().destroy();
		}
		if (server != null) {
			// A delay of 0 stops the server without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** Opens link through IMGPlayer and returns the intent it starts. */
	private static Intent route(String link) {
		// The link is passed as the data of a VIEW intent, the way a browser delivers it.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// setup() runs create, start and resume, and the forwarding happens somewhere within them.
		IMGPlayer router = Robolectric.buildActivity(IMGPlayer.class, view).setup().get();
		// The router must finish itself after forwarding the link.
		assertTrue(router.isFinishing());
		// The shadow records the started intent without launching it; callers resolve it
		// themselves.
		return shadowOf(router).getNextStartedActivity();
	}

	/** Opens link and starts the player it is routed to; Robolectric makes no surface, so the test
	 * tells the surface callbacks as the window would. */
	@SuppressWarnings("unchecked")
	private BasePlayerActivity open(String link) throws Exception {
		Intent routed = route(link);
		// The manifest decides which class handles the routed intent, so the test builds whichever
		// player the routing selected.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(routed, 0);
		controller = Robolectric.buildActivity(
				(Class<? extends BasePlayerActivity>) Class.forName(info.activityInfo.name), routed).setup();
		BasePlayerActivity activity = controller.get();

		// The base player's surface has the id zonePlayerView; when that lookup returns null, the
		// layout's player_surface is used.
		SurfaceView surface = activity.findViewById(R.id.zonePlayerView);
		if (surface == null) {
			surface = activity.findViewById(R.id.player_surface);
		}
		SurfaceHolder holder = surface.getHolder();
		// The callbacks are copied first because a callback that registers or removes callbacks
		// while it runs would otherwise break the iteration over the live list.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			// Only surfaceCreated is delivered; no surfaceChanged follows.
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	/** Runs the main looper until condition holds, for at most 5 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline uses wall-clock time because background threads, such as the HTTP server
		// handlers, need real time to make progress.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// The looper is idled before each check so that work those threads post to the UI has
			// run.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true at the
			// last moment still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeping 20 ms hands time to worker threads between polls.
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until a PlayerDialog is attached under DIALOG_TAG, its Dialog has been created and its
	 * "state" argument equals state; a different dialog under the same tag keeps the wait going.
	 */
	private static PlayerDialog dialog(BasePlayerActivity activity, int state) throws InterruptedException {
		waitFor(() -> {
			PlayerDialog d = (PlayerDialog) activity.getSupportFragmentManager().findFragmentByTag(PlayerDialog.DIALOG_TAG);
			// getDialog() stays null until the committed fragment has built its dialog, so the tag
			// lookup alone is not enough.
			return d != null && d.getDialog() != null && d.getArguments().getInt("state") == state;
		});
		return (PlayerDialog) activity.getSupportFragmentManager().findFragmentByTag(PlayerDialog.DIALOG_TAG);
	}

	/**
	 * Clicks the given button of the matching dialog, then idles the looper so the activity's
	 * reaction has happened before the caller checks it.
	 */
	private static void answer(BasePlayerActivity activity, int state, int button) throws InterruptedException {
		((AlertDialog) dialog(activity, state).getDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Answers the continue dialog and waits until the media plays. */
	private static void start(BasePlayerActivity activity, int button) throws InterruptedException {
		// The positive button resumes at PlayCurTime and the negative one starts from 0; the tests
		// see "00:30" and "00:00" respectively.
		answer(activity, DIALOG_CONTINUE_YESNO, button);
		// The progress bar pb_load disappears once loading ends, which is the test's signal that
		// playback has started.
		waitFor(() -> activity.findViewById(R.id.pb_load).getVisibility() == View.GONE);
	}

	private static void play(long ms) {
		// Advancing the looper clock by ms runs the delayed messages and moves the shadow player's
		// position, so play(3000) turns "00:00" into "00:03".
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static String text(BasePlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String tap(BasePlayerActivity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// Returns the newest toast overall, which can belong to an earlier tap if this tap shows
		// none.
		return ShadowToast.getTextOfLatestToast();
	}

	private static ListView bookmarks(BasePlayerActivity activity) {
		tap(activity, R.id.ib_bookmark_list);
		// Opens the bookmark list dialog and returns its ListView; callers dismiss it themselves.
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	@Test
	public void linkIsRoutedByTheBasePlayerSetting() {
		ConfigurationManager.setIsBasePlayer(true);
		// With the base player setting on, the scheme becomes zoneplayerbase and the query passes
		// through unchanged.
		Intent base = route(LINK);
		assertEquals("zoneplayerbase", base.getData().getScheme());
		assertEquals(Uri.parse(LINK).getQuery(), base.getData().getQuery());
		assertEquals(BasePlayerExActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(base, 0).activityInfo.name);

		ConfigurationManager.setIsBasePlayer(false);
		// With the setting off only the destination changes; the query still matches the original
		// link.
		Intent extended = route(LINK);
		assertEquals(Uri.parse(LINK).getQuery(), extended.getData().getQuery());
		assertEquals(ZonePlayerExActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(extended, 0).activityInfo.name);
	}

	@Test
	public void basePlayerContinuesMarksRepeatsAndClosesAtTheEnd() throws Exception {
		ConfigurationManager.setIsBasePlayer(true);
		BasePlayerActivity activity = open(LINK);
		assertTrue(activity instanceof BasePlayerExActivity);
		assertEquals("T", text(activity, R.id.tv_title));

		start(activity, DialogInterface.BUTTON_POSITIVE);
		// 30 s is the resume point, and 120000 ms gives the "02:00" length.
		assertEquals("00:30", text(activity, R.id.player_overlay_time));
		assertEquals("02:00", text(activity, R.id.player_overlay_length));

		ListView list = bookmarks(activity);
		assertEquals(2, list.getAdapter().getCount());
		// Bookmark rows include hours, so 10 s reads "00:00:10".
		assertEquals("00:00:10", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_bookmark_time)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		// After 5000 ms the position is 35 s, which has no bookmark, so the add succeeds and the
		// list grows to three.
		play(5000);
		assertEquals(activity.getString(R.string.toast_message_add_bookmark), tap(activity, R.id.ib_bookmark_add));
		assertEquals(3, bookmarks(activity).getAdapter().getCount());
		ShadowDialog.getLatestDialog().dismiss();

		// repeat 35 s..40 s
		tap(activity, R.id.player_overlay_repeat);
		play(5000);
		tap(activity, R.id.player_overlay_repeat);
		// Without the repeat, 3 s more would reach about 43 s; looping keeps the position below
		// "00:40". Both strings are zero-padded mm:ss, so comparing them as strings orders them by
		// time.
		play(3000);
		assertTrue(text(activity, R.id.player_overlay_time).compareTo("00:40") < 0);
		// the bar with its bookmark, repeat and last-position marks draws
		View bar = activity.findViewById(R.id.player_overlay_seekbar);
		// The bar may not have a laid-out width, and createBitmap rejects a width of 0, so at
		// least 1 is used.
		bar.draw(new Canvas(Bitmap.createBitmap(Math.max(1, bar.getWidth()), 40, Bitmap.Config.ARGB_8888)));
		// The third tap clears the repeat; otherwise the next play(LENGTH) would keep looping and
		// never reach the end.
		tap(activity, R.id.player_overlay_repeat);

		// From about 38 s, 120 s more is certain to pass the 120 s end.
		play(LENGTH);
		answer(activity, DIALOG_END_REACHED, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void extendedPlayerPlaysFromTheStartOverTheEngineWithRate() throws Exception {
		ConfigurationManager.setIsBasePlayer(false);
		// The hardware acceleration value is handed to LibIMG when the extended player opens.
		ConfigurationManager.setHardwareAcceleration(2);
		BasePlayerActivity activity = open(LINK);
		assertTrue(activity instanceof ZonePlayerExActivity);
		assertEquals(2, LibIMG.getInstance().getHardwareAcceleration());

		// The negative answer starts playback from 0 and ignores PlayCurTime=30.
		start(activity, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("00:00", text(activity, R.id.player_overlay_time));
		play(3000);
		assertEquals("00:03", text(activity, R.id.player_overlay_time));
		// The rate controls show because the link has no IsSpeederNotAllowed.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rate_overlay).getVisibility());

		// One step up from 1.0x gives 1.1x, and the engine receives the same rate.
		tap(activity, R.id.ib_rate_up);
		assertEquals("1.1x", text(activity, R.id.btn_rate_current));
		assertEquals(1.1f, LibIMG.getInstance().getRate(), 0.001f);

		// Back does not close the screen immediately; it first asks through DIALOG_FINISH_YESNO.
		activity.onBackPressed();
		answer(activity, DIALOG_FINISH_YESNO, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linkWithoutVodUrlShowsTheDataErrorAndCloses() throws Exception {
		// Without VODURL or InfoURL the screen has no media, and the data error message carries
		// the code -1008.
		BasePlayerActivity activity = open("zoneplayer://player?SiteID=1&UserID=u&PID=p&VODTitle=T");
		PlayerDialog error = dialog(activity, DIALOG_DATA_INFO_ERROR);
		assertTrue(shadowOf((AlertDialog) error.getDialog()).getMessage().toString().contains("-1008"));
		answer(activity, DIALOG_DATA_INFO_ERROR, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dialogRecreatedWithTheScreenStillAnswers() throws Exception {
		dialog(open("zoneplayer://player?SiteID=1&UserID=u&PID=p&VODTitle=T"), DIALOG_DATA_INFO_ERROR);
		// recreate() destroys the screen and builds a new one, and the fragment manager restores
		// the open error dialog into it.
		BasePlayerActivity rotated = controller.recreate().get();
		// the dialog the system brought back comes first; the new screen may add its own
		PlayerDialog restored = (PlayerDialog) rotated.getSupportFragmentManager().getFragments().get(0);
		((AlertDialog) restored.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click is handled by the restored fragment, so finishing here shows that it reaches
		// the new activity.
		ShadowLooper.idleMainLooper();
		assertTrue(rotated.isFinishing());
	}

	@Test
	public void mediaTheHostCannotOpenShowsTheMediaError() throws Exception {
		ConfigurationManager.setIsBasePlayer(true);
		// none.mp4 is not registered with ShadowMediaPlayer, so preparing it fails.
		BasePlayerActivity activity = open("zoneplayer://player?SiteID=1&UserID=u&PID=p&VODURL=http://127.0.0.1/none.mp4");
		answer(activity, DIALOG_MEDIA_ERROR, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mobileDataWithCellularOffAsksBeforePlaying() throws Exception {
		ConfigurationManager.setCellularAvailable(false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected TYPE_MOBILE network together with cellular turned off brings up
		// DIALOG_NETWORK_WARNING before the continue dialog.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		BasePlayerActivity activity = open(LINK);
		answer(activity, DIALOG_NETWORK_WARNING, DialogInterface.BUTTON_POSITIVE);
		// Accepting the warning moves on to the usual continue question.
		assertNotNull(dialog(activity, DIALOG_CONTINUE_YESNO));
	}

	@Test
	public void bookmarksAreOnePerSecondAtMostFiveAndDeletable() throws Exception {
		ConfigurationManager.setIsBasePlayer(true);
		// Four bookmarks are present, one of them at the 30 s resume point.
		BasePlayerActivity activity = open(LINK.replace("BookmarkList=10,20", "BookmarkList=10,20,30,40"));
		start(activity, DialogInterface.BUTTON_POSITIVE);
		// Three taps trace the rules: at 30 s a bookmark already exists; at 31 s the fifth one is
		// added; at 32 s the list is full.
		assertEquals(activity.getString(R.string.toast_message_already_bookmark), tap(activity, R.id.ib_bookmark_add));
		play(1000);
		assertEquals(activity.getString(R.string.toast_message_add_bookmark), tap(activity, R.id.ib_bookmark_add));
		play(1000);
		assertEquals(activity.getString(R.string.toast_message_over_bookmark_max), tap(activity, R.id.ib_bookmark_add));

		ListView list = bookmarks(activity);
		assertEquals(MAX_LIST_BOOKMARK, list.getAdapter().getCount());
		// The delete toast and the smaller count appear with no looper idle, so removal updates
		// the adapter synchronously.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_bookmark_del).performClick();
		assertEquals(activity.getString(R.string.toast_message_delete_bookmark), ShadowToast.getTextOfLatestToast());
		assertEquals(MAX_LIST_BOOKMARK - 1, list.getAdapter().getCount());
	}

	@Test
	public void repeatShorterThanTheMinimumOrEndingBeforeItsStartIsRefused() throws Exception {
		ConfigurationManager.setIsBasePlayer(true);
		BasePlayerActivity activity = open(LINK);
		start(activity, DialogInterface.BUTTON_POSITIVE);
		// The repeat starts at 30 s, and tapping again at 31 s sets an end only 1 s later, which
		// is refused as too short.
		tap(activity, R.id.player_overlay_repeat);
		play(1000);
		assertEquals(activity.getString(R.string.toast_too_short_repeat), tap(activity, R.id.player_overlay_repeat));

		bookmarks(activity);
		// The refused end keeps the 30 s start, and picking the first bookmark seeks to 10 s, so
		// the next tap would place the end before the start.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("00:10", text(activity, R.id.player_overlay_time));
		assertEquals(activity.getString(R.string.toast_invalid_repeat), tap(activity, R.id.player_overlay_repeat));
	}

	@Test
	public void rateStaysWithinHalfAndDoubleAndIsOffWhenNotAllowed() throws Exception {
		// Without PlayCurTime no continue dialog appears, so the test only waits for loading.
		String link = "zoneplayer://player?SiteID=1&UserID=u&PID=p&VODURL=" + MEDIA;
		BasePlayerActivity activity = open(link);
		waitFor(() -> activity.findViewById(R.id.pb_load).getVisibility() == View.GONE);
		// Twelve steps of 0.1 from 1.0 would reach 2.2, but the rate stops at 2.0x.
		for (int i = 0; i < 12; i++) {
			tap(activity, R.id.ib_rate_up);
		}
		assertEquals("2.0x", text(activity, R.id.btn_rate_current));
		// Seventeen steps down from 2.0 would reach 0.3, but the rate stops at 0.5x, which is also
		// what the engine receives.
		for (int i = 0; i < 17; i++) {
			tap(activity, R.id.ib_rate_down);
		}
		assertEquals("0.5x", text(activity, R.id.btn_rate_current));
		assertEquals(0.5f, LibIMG.getInstance().getRate(), 0.001f);
		// open() overwrites controller, so the first screen is torn down here and close() handles
		// the second.
		controller.pause().stop().destroy();

		// IsSpeederNotAllowed=1 hides the rate controls entirely.
		BasePlayerActivity refused = open(link + "&IsSpeederNotAllowed=1");
		waitFor(() -> refused.findViewById(R.id.pb_load).getVisibility() == View.GONE);
		assertEquals(View.GONE, refused.findViewById(R.id.rate_overlay).getVisibility());
	}

	@Test
	public void theBasePlayerViewOpensASecondMediaOnTheSameSurface() throws Exception {
		// the players refuse a call in the wrong state, as the platform's do
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		ConfigurationManager.setIsBasePlayer(true);
		BasePlayerActivity activity = open(LINK);
		start(activity, DialogInterface.BUTTON_NEGATIVE);
		String other = "http://127.0.0.1/other.mp4";
		// The second media lasts 60000 ms, so "01:00" appears only once the same view has prepared
		// it in place of the first.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(60000, 0));
		((BasePlayerView) activity.findViewById(R.id.zonePlayerView)).preparePlay(other);
		waitFor(() -> "01:00".equals(text(activity, R.id.player_overlay_length)));
	}

	@Test
	public void redirectOfAMalformedUrlIsNull() {
		// A bare file name is not a URL, so the redirect lookup returns null and does not throw.
		assertNull(new NetworkManager().httpGetRedirectURL("lecture.mp4"));
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact body length is declared, and closing the body stream completes the exchange.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	public void infoUrlGivesThePlayDataAndTheLmsHearsInsertThenUpdate() throws Exception {
		List<String> heard = Collections.synchronizedList(new ArrayList<>());
		// Port 0 lets the system choose a free port, which the next line reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		// The info reply supplies the media, the title "I" and an LMS address on the same server,
		// with LMSReqTime set to 1.
		server.createContext("/info", exchange -> reply(exchange, "{\"VODURL\":\"" + MEDIA
				+ "\",\"VODTitle\":\"I\",\"LMSURL\":\"" + host + "/lms\",\"LMSReqTime\":\"1\"}"));
		// the LMS lets the user on once, then refuses
		server.createContext("/lms", exchange -> {
			// The handler runs on a server thread while the test reads from its own thread, hence
			// the synchronized list; queries are recorded in arrival order.
			heard.add(exchange.getRequestURI().getQuery());
			// The size is checked after the add, so only the first request gets "1" and every
			// later one gets RESPONSE_AUTH_NO.
			reply(exchange, heard.size() < 2 ? "1" : NetworkManager.RESPONSE_AUTH_NO);
		});
		server.start();

		// The link has no VODURL, so the play data must come from InfoURL.
		BasePlayerActivity activity = open("zoneplayer://player?SiteID=1&UserID=u&PID=p&InfoURL=" + host + "/info");
		// Finishing after the second LMS call is the player's reaction to the refusal.
		waitFor(() -> heard.size() >= 2 && activity.isFinishing());
		assertEquals("I", text(activity, R.id.tv_title));
		// The first report inserts with the link's parameters and every later one updates.
		assertTrue(heard.get(0), heard.get(0).startsWith("MODE=INSERT&PARAM=SiteID=1&UserID=u&PID=p"));
		assertTrue(heard.get(1), heard.get(1).startsWith("MODE=UPDATE&PARAM=SiteID=1"));
		assertEquals(activity.getString(R.string.toast_fail_auth_user), ShadowToast.getTextOfLatestToast());

		// stopped with the screen
		controller.pause().stop().destroy();
		// Nulled so close() does not destroy the screen again.
		controller = null;
		int count = heard.size();
		// If no request arrives during 1.5 s after destroy, the LMS reporting ended with the
		// screen.
		Thread.sleep(1500);
		assertEquals(count, heard.size());
	}
}
