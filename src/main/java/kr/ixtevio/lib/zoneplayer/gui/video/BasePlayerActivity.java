/*
 * Runs one playback session in a fixed order. onCreate parses the intent on a worker thread.
 * onPlayerData stores the bookmarks and asks the network and resume questions through
 * PlayerDialog. startPlayback waits for the surface, and onPrepared seeks, starts, draws the marks
 * and starts the LMS timer. A Handler runs progressUpdater every PROGRESS_PERIOD on the main
 * thread to move the seek bar, loop the repeat section and extend the furthest-played mark.
 * isPrepared gates every control that reads the engine. onPause and surfaceDestroyed carry the
 * position across a surface loss through ConfigurationManager, and onDialog either continues the
 * flow or finishes.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.BookMarkData;
import kr.ixtevio.lib.zoneplayer.data.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerData;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.BasePlayerListener;
import kr.ixtevio.lib.zoneplayer.interfaces.BookmarkDeleteListener;
import kr.ixtevio.lib.zoneplayer.network.AuthSingleConnectionListener;
import kr.ixtevio.lib.zoneplayer.network.NetworkDefine;
import kr.ixtevio.lib.zoneplayer.network.NetworkManager;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.Utils;
import kr.ixtevio.lib.zoneplayer.widget.BasePlayerView;
import kr.ixtevio.lib.zoneplayer.widget.BaseSeekBar;
import kr.ixtevio.lib.zoneplayer.widget.BookmarkAdapter;
import kr.ixtevio.lib.zoneplayer.widget.PlayerDialog;

/**
 * The player screen: reads ZonePlayerData from the intent, plays VODURL with the overlay (title,
 * play/pause, seek bar, bookmarks, repeat section) and keeps the LMS informed. Every engine call
 * goes through the player* methods, which ZonePlayerBaseActivity overrides to swap the engine.
 * Times are kept in milliseconds; PlayCurTime and BookmarkList arrive in seconds.
 */
public class BasePlayerActivity extends FragmentActivity implements BaseInterface, IntentDataDefine,
		NetworkDefine, IntentDataParserListener, BasePlayerListener, BaseDialogListener,
		BookmarkDeleteListener, AuthSingleConnectionListener, SurfaceHolder.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Converts the seconds used by the intent and the LMS into the milliseconds used by the engine
	 * and the seek bar.
	 */
	private static final int SECOND = 1000; // ms
	private static final int PROGRESS_PERIOD = 500; // ms
	private static final String APP_TYPE = "AndroidPhone";

	/**
	 * Stays null until onPlayerData sets it on the main thread; it is read only after that,
	 * including by the subclass in onPrepared.
	 */
	protected ZonePlayerData playerData;
	/**
	 * Holds millisecond strings, capped at MAX_LIST_BOOKMARK; the seek-bar marks and the list
	 * dialog follow it.
	 */
	private BookMarkData bookMarkData = new BookMarkData();
	private NetworkManager networkManager = new NetworkManager();

	private BasePlayerView playerView;
	private View layoutOverlays;
	private TextView tvTitle;
	private ImageView ivPlay;
	private ImageView ivRepeat;
	private View pbLoad;
	private BaseSeekBar seekBar;
	private TextView tvTime;
	private TextView tvLength;
	private AlertDialog bookmarkDialog;

	/**
	 * isSurfaceReady follows the SurfaceHolder callbacks. isPrepared is true from onPrepared until
	 * an error, a surface loss or onDestroy.
	 */
	private boolean isSurfaceReady;
	private boolean isPrepared;
	/**
	 * isMarked makes the bookmark and furthest-played marks draw once rather than on every
	 * re-prepare. isLmsStarted does the same for the LMS. isTracking suspends progress updates
	 * while the thumb is dragged.
	 */
	private boolean isMarked;
	private boolean isLmsStarted;
	private boolean isTracking;
	/** Position to play from once the surface is there; -1 when nothing waits. */
	private long pendingPosition = -1;
	/** The repeat section; repeatEnd stays 0 until the section is complete. */
	private long repeatStart;
	private long repeatEnd;
	/** The furthest position played, marked on the seek bar. */
	private long maxTime;

	private final Handler handler = new Handler();

	/**
	 * Reposts itself after each run, so it loops until onDestroy removes it.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			handler.postDelayed(this, PROGRESS_PERIOD);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede initPlayerView and the lookups below, which all search the layout chosen by
		// getLayoutId.
		setContentView(getLayoutId());

		// Registered before the play data exists, so surfaceCreated may come first;
		// pendingPosition covers either order.
		initPlayerView().getHolder().addCallback(this);

		layoutOverlays = findViewById(R.id.layout_overlays);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		ivRepeat = (ImageView) findViewById(R.id.player_overlay_repeat);
		pbLoad = findViewById(R.id.pb_load);
		seekBar = (BaseSeekBar) findViewById(R.id.player_overlay_seekbar);
		tvTime = (TextView) findViewById(R.id.player_overlay_time);
		tvLength = (TextView) findViewById(R.id.player_overlay_length);

		seekBar.setCorrectionOffset(getResources().getDisplayMetrics());
		seekBar.setOnSeekBarChangeListener(this);

		findViewById(R.id.frame_player).setOnClickListener(this);
		findViewById(R.id.iv_close_player).setOnClickListener(this);
		findViewById(R.id.ib_bookmark_add).setOnClickListener(this);
		findViewById(R.id.ib_bookmark_list).setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		ivRepeat.setOnClickListener(this);

		parsePlayerData();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Before onPrepared there is nothing to save or pause.
		if (isPrepared) {
			// kept so that playing goes on from here when the surface comes back
			ConfigurationManager.setPauseProgress(playerGetTime());
			playerPause();
			ivPlay.setImageResource(R.drawable.btn_play);
		}
	}

	@Override
	protected void onDestroy() {
		// The updater is removed and isPrepared cleared before playerRelease, so nothing reads the
		// engine after it is released.
		handler.removeCallbacks(progressUpdater);
		networkManager.stopAuthSingleConnection();
		isPrepared = false;
		playerRelease();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave at once; the answer goes to onDialog, whose default branch finishes.
		showPlayerDialog(DIALOG_FINISH_YESNO, 0);
	}

	//----------------------------------------------------------------
	// engine: BasePlayerView and its MediaPlayer
	//----------------------------------------------------------------
	protected int getLayoutId() {
		return R.layout.baseplayer;
	}

	/**
	 * Returns the view the video is drawn on; its surface callbacks come to this activity.
	 */
	protected SurfaceView initPlayerView() {
		// BasePlayerView sends its MediaPlayer events back through BasePlayerListener.
		playerView = (BasePlayerView) findViewById(R.id.zonePlayerView);
		playerView.setOnBasePlayerListener(this);
		return playerView;
	}

	/**
	 * onPrepared(mp, position) follows when the media can start.
	 */
	protected void playerPrepare(String url, long position) {
		playerView.preparePlaySeek(url, position);
	}

	protected void playerStart() {
		playerView.start();
	}

	protected void playerPause() {
		playerView.pause();
	}

	protected boolean playerIsPlaying() {
		return playerView.isPlaying();
	}

	protected int playerGetTime() {
		return playerView.getTime();
	}

	protected int playerGetLength() {
		return playerView.getLength();
	}

	protected void playerSeek(int time) {
		playerView.seek(time);
	}

	protected void playerRelease() {
		playerView.release();
	}

	//----------------------------------------------------------------
	// play data
	//----------------------------------------------------------------
	private void parsePlayerData() {
		// Parse failures come back through onParseFail, which moves to the main thread itself.
		final IntentDataParser parser = new IntentDataParser(getIntent(), this);

		// an InfoURL is read over the network, so parsing leaves the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ZonePlayerData data = parser.parseZonePlayerData();

				// A null result is left to onParseFail, and nothing is posted.
				if (data != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPlayerData(data);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onParseFail(final int errorCode) {
		Logger.e("play data error: " + errorCode);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPlayerDialog(DIALOG_DATA_INFO_ERROR, errorCode);
			}
		});
	}

	private void onPlayerData(ZonePlayerData data) {
		playerData = data;

		tvTitle.setText(data.vodTitle);

		// Each bookmark string is in seconds and becomes milliseconds; for example "65" becomes
		// 65000. A blank or non-numeric entry (-1000 from toMillis) is dropped, and so are entries
		// beyond MAX_LIST_BOOKMARK.
		for (String bookmark : data.arrayListBookmark) {
			long time = toMillis(bookmark);

			if (time >= 0 && bookMarkData.size() < MAX_LIST_BOOKMARK) {
				bookMarkData.add(String.valueOf(time));
			}
		}

		// The user is asked only on a mobile connection when cellular use is off in the settings;
		// a positive answer goes on to askContinue.
		if (Utils.isMobileConnection(this) && !ConfigurationManager.getCellularAvailable()) {
			showPlayerDialog(DIALOG_NETWORK_WARNING, 0);
		} else {
			askContinue();
		}
	}

	private void askContinue() {
		// A resume point that is 0, blank or non-numeric skips the question and plays from the
		// start.
		if (toMillis(playerData.playCurTime) > 0) {
			showPlayerDialog(DIALOG_CONTINUE_YESNO, 0);
		} else {
			startPlayback(0);
		}
	}

	/**
	 * Seconds as text to milliseconds; -1 when the text holds no number.
	 */
	private long toMillis(String seconds) {
		// Example: " 90 " gives 90000. A null or non-numeric text gives -1 * 1000 = -1000, so
		// callers test for a negative or non-positive value.
		return NumberUtils.toLong(StringUtils.trim(seconds), -1) * SECOND;
	}

	//----------------------------------------------------------------
	// playback
	//----------------------------------------------------------------
	/**
	 * Plays from position as soon as the video surface exists.
	 */
	private void startPlayback(long position) {
		// Stored first so that surfaceCreated can pick it up if the surface is not ready yet; -1
		// afterwards means nothing is waiting.
		pendingPosition = position;
		pbLoad.setVisibility(View.VISIBLE);

		if (isSurfaceReady) {
			playerPrepare(playerData.vodUrl, pendingPosition);
			pendingPosition = -1;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceReady = true;

		// Starts play data that arrived before the surface; otherwise startPlayback has already
		// cleared pendingPosition.
		if (pendingPosition >= 0) {
			playerPrepare(playerData.vodUrl, pendingPosition);
			pendingPosition = -1;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceReady = false;

		// the next surface gets a new player, which goes on from the position kept in onPause
		if (isPrepared) {
			isPrepared = false;
			pendingPosition = ConfigurationManager.getPauseProgress();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp, long seekPosition) {
		isPrepared = true;
		pbLoad.setVisibility(View.GONE);

		// Length and position are both in ms, so the seek bar's range equals the media length.
		int length = playerGetLength();
		seekBar.setMax(length);
		tvLength.setText(Util.millisToString(length));

		// the marks find their place from the length, so they are drawn once it is known
		if (!isMarked) {
			isMarked = true;

			for (String bookmark : bookMarkData.getArrayList()) {
				seekBar.addDrawBookmark(this, Integer.parseInt(bookmark));
			}

			// The intent's resume point seeds the furthest-played mark. If it is 0 or invalid,
			// maxTime stays non-positive and updateProgress never extends it.
			maxTime = toMillis(playerData.playCurTime);
			if (maxTime > 0) {
				seekBar.setMaxTimeCur(maxTime);
			}
		}

		if (seekPosition > 0) {
			playerSeek((int) seekPosition);
		}
		playerStart();
		ivPlay.setImageResource(R.drawable.btn_pause);

		// Removing before posting keeps a single updater loop when onPrepared runs again after a
		// surface change.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);

		startLms();
	}

	private void updateProgress() {
		// While the thumb is dragged, the bar follows the finger rather than the player.
		if (!isPrepared || isTracking) {
			return;
		}

		int time = playerGetTime();

		// the repeat section plays again from its start
		if (repeatEnd > 0 && time >= repeatEnd) {
			time = (int) repeatStart;
			playerSeek(time);
		}

		seekBar.setProgress(time);
		tvTime.setText(Util.millisToString(time));

		// maxTime only grows, and a zero maxTime leaves this tracking off.
		if (maxTime > 0 && time > maxTime) {
			maxTime = time;
			seekBar.renewMaxTimeCur();
		}
	}

	private void seekTo(int time) {
		if (!isPrepared) {
			return;
		}

		// The bar and the time text move at once instead of waiting for the next updater run.
		playerSeek(time);
		seekBar.setProgress(time);
		tvTime.setText(Util.millisToString(time));
	}

	private void togglePlay() {
		if (!isPrepared) {
			return;
		}

		if (playerIsPlaying()) {
			playerPause();
			ivPlay.setImageResource(R.drawable.btn_play);
		} else {
			playerStart();
			ivPlay.setImageResource(R.drawable.btn_pause);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		ivPlay.setImageResource(R.drawable.btn_play);
		showPlayerDialog(DIALOG_END_REACHED, 0);
	}

	/**
	 * May come from the thread that opens the media.
	 */
	@Override
	public void onError(MediaPlayer mp, int what, int extra) {
		Logger.e("media error: " + what + ", " + extra);

		// The error dialog's answer reaches onDialog's default branch, which finishes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// a player in error must not be asked for its time again
				isPrepared = false;
				showPlayerDialog(DIALOG_MEDIA_ERROR, 0);
			}
		});
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Example: getMax() 3725000 at 40 percent gives 3725000 / 100 * 40 = 1490000; the int
		// division happens first.
		seekBar.setSecondaryProgress(seekBar.getMax() / 100 * percent);
	}

	@Override
	public void onInfo(MediaPlayer mp, int what, int extra) {
		Logger.player("media info: " + what + ", " + extra);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Logger.player("video size: " + width + "x" + height);
	}

	//----------------------------------------------------------------
	// bookmarks and the repeat section
	//----------------------------------------------------------------
	private void addBookmark() {
		if (!isPrepared) {
			return;
		}

		if (bookMarkData.size() >= MAX_LIST_BOOKMARK) {
			Util.toaster(this, R.string.toast_message_over_bookmark_max);
			return;
		}

		// whole seconds, as the LMS keeps them
		int time = playerGetTime() / SECOND * SECOND;

		// A false result from add is reported as an existing bookmark.
		if (bookMarkData.add(String.valueOf(time))) {
			seekBar.addDrawBookmark(this, time);
			Util.toaster(this, R.string.toast_message_add_bookmark);
		} else {
			Util.toaster(this, R.string.toast_message_already_bookmark);
		}
	}

	private void showBookmarkList() {
		if (bookMarkData.size() == 0) {
			Util.toaster(this, R.string.toast_message_no_bookmark);
			return;
		}

		BookmarkAdapter adapter = new BookmarkAdapter(this, R.layout.layout_bookmark_item, bookMarkData.getArrayList());
		adapter.setOnBookmarkDeleteListener(this);

		// Kept in a field so that onDeleteBookmark can dismiss it when the last bookmark goes.
		bookmarkDialog = new AlertDialog.Builder(this)
				.setCustomTitle(getLayoutInflater().inflate(R.layout.layout_bookmark_title, null))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, looked up in bookMarkData at tap time.
						seekTo(Integer.parseInt(bookMarkData.get(which)));
					}
				})
				.show();
	}

	@Override
	public void onDeleteBookmark(int size, String bookmark, int position) {
		bookMarkData.remove(bookmark);
		seekBar.removeDrawBookmark(bookmark, position);
		Util.toaster(this, R.string.toast_message_delete_bookmark);

		// Closing the dialog at zero keeps an empty list from staying on screen.
		if (bookMarkData.size() == 0) {
			bookmarkDialog.dismiss();
		}
	}

	private void setRepeatSection() {
		if (!isPrepared) {
			return;
		}

		int time = playerGetTime();
		// the mark is drawn where the bar stands, so the bar goes to the time first
		seekBar.setProgress(time);

		// The seek bar owns the start, complete and none cycle and its checks. This switch copies
		// its result into repeatStart, repeatEnd and the button image, and the too-short and
		// early-start results change nothing.
		switch (seekBar.setRepeatSection(time)) {
		case BaseSeekBar.RESULT_CODE_STATE_SET_REPEAT_START:
			repeatStart = time;
			ivRepeat.setImageResource(R.drawable.btn_areareplay_active);
			break;
		case BaseSeekBar.RESULT_CODE_STATE_SET_REPEAT_COMPLETE:
			// From here on, updateProgress loops playback back to repeatStart.
			repeatEnd = time;
			ivRepeat.setImageResource(R.drawable.btn_areareplay_active2);
			break;
		case BaseSeekBar.RESULT_CODE_STATE_SET_NONE:
			repeatStart = 0;
			repeatEnd = 0;
			ivRepeat.setImageResource(R.drawable.btn_areareplay);
			break;
		case BaseSeekBar.RESULT_CODE_TOO_SHORT_DURATION:
			Util.toaster(this, R.string.toast_too_short_repeat);
			break;
		case BaseSeekBar.RESULT_CODE_EARLY_START_POSITION:
			Util.toaster(this, R.string.toast_invalid_repeat);
			break;
		}
	}

	//----------------------------------------------------------------
	// LMS
	//----------------------------------------------------------------
	/**
	 * Once per screen: INSERT now, then UPDATE every LMSReqTime seconds until the screen ends.
	 */
	private void startLms() {
		// A blank LMSURL turns reporting off, and isLmsStarted stays false, so a later prepare
		// checks again.
		if (isLmsStarted || StringUtils.isBlank(playerData.lmsUrl)) {
			return;
		}
		isLmsStarted = true;

		// Uri.Builder percent-encodes each value, and getEncodedQuery returns only the key=value
		// pairs joined by &.
		String param = new Uri.Builder()
				.appendQueryParameter(REQUEST_SITE_ID, playerData.siteId)
				.appendQueryParameter(REQUEST_USER_ID, playerData.userId)
				.appendQueryParameter(REQUEST_PLAY_ID, playerData.pId)
				.appendQueryParameter(REQUEST_APP_TYPE, APP_TYPE)
				.build().getEncodedQuery();

		// The last argument is LMSReqTime, trimmed and parsed; blank or non-numeric text gives 0.
		networkManager.startAuthSingleConnection(playerData.lmsUrl, param, this, 0,
				NumberUtils.toLong(StringUtils.trim(playerData.lmsReqTime)));
	}

	/**
	 * Comes on the LMS timer's thread.
	 */
	@Override
	public void onAuthed(String resultXML) {
		Logger.d("LMS: " + resultXML);

		// the LMS answers "0" when this user may not go on
		if (NetworkManager.RESPONSE_AUTH_NO.equals(resultXML)) {
			// finish must run on the main thread; onDestroy then stops the timer.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.toaster(BasePlayerActivity.this, R.string.toast_fail_auth_user);
					finish();
				}
			});
		}
	}

	//----------------------------------------------------------------
	// dialogs and controls
	//----------------------------------------------------------------
	private void showPlayerDialog(int state, int code) {
		// Once finishing has begun, late callbacks such as an error or an LMS refusal show no
		// further dialog.
		if (!isFinishing()) {
			PlayerDialog.getInstance(state, code, this).show(getSupportFragmentManager(), PlayerDialog.DIALOG_TAG);
		}
	}

	@Override
	public void onDialog(int id, int position, int result) {
		switch (id) {
		case DIALOG_NETWORK_WARNING:
			if (result == PlayerDialog.DIALOG_CHOICE_POSITIVE) {
				askContinue();
			} else {
				finish();
			}
			break;
		case DIALOG_CONTINUE_YESNO:
			// Positive resumes at the intent's resume point, negative starts at 0, and any other
			// result leaves.
			if (result == PlayerDialog.DIALOG_CHOICE_POSITIVE) {
				startPlayback(toMillis(playerData.playCurTime));
			} else if (result == PlayerDialog.DIALOG_CHOICE_NEGATIVE) {
				startPlayback(0);
			} else {
				finish();
			}
			break;
		case DIALOG_END_REACHED:
			// Negative replays from 0: seek first, then start.
			if (result == PlayerDialog.DIALOG_CHOICE_NEGATIVE) {
				seekTo(0);
				playerStart();
				ivPlay.setImageResource(R.drawable.btn_pause);
			} else {
				finish();
			}
			break;
		default: // finish, media error, data error
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_player:
			layoutOverlays.setVisibility(layoutOverlays.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.iv_close_player:
			showPlayerDialog(DIALOG_FINISH_YESNO, 0);
			break;
		case R.id.iv_play:
			togglePlay();
			break;
		case R.id.ib_bookmark_add:
			addBookmark();
			break;
		case R.id.ib_bookmark_list:
			showBookmarkList();
			break;
		case R.id.player_overlay_repeat:
			setRepeatSection();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user drags update the text here; code that calls setProgress sets the text itself.
		if (fromUser) {
			tvTime.setText(Util.millisToString(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		isTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		isTracking = false;
		// The engine moves only once, on release, not for every step of the drag.
		seekTo(bar.getProgress());
	}
}
