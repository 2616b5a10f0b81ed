/*
 * Replaces BasePlayerActivity's BasePlayerView with the LibIMG singleton. initPlayerView fetches
 * the singleton, registers an inner listener and returns the layout's plain SurfaceView, and each
 * player* override maps to one LibIMG call. LibIMG reports preparation without a position, so
 * playerPrepare keeps the requested position in seekPosition and the listener hands it to
 * onPrepared. The rate buttons change LibIMG's rate in steps of RATE_STEP.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import kr.ixtevio.lib.media.libimgcore.LibIMG;
import kr.ixtevio.lib.media.libimgcore.LibIMGException;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.util.Utils;

/**
 * The player of BasePlayerActivity over the media engine (LibIMG) with the stored engine settings,
 * plus the play rate from 0.5x to 2.0x unless IsSpeederNotAllowed says no.
 */
public class ZonePlayerBaseActivity extends BasePlayerActivity {

	private static final float RATE_MIN = 0.5f;
	private static final float RATE_MAX = 2.0f;
	private static final float RATE_STEP = 0.1f;
	private static final float RATE_NORMAL = 1.0f;

	private LibIMG libIMG;
	/**
	 * Set by playerPrepare and read when the engine reports that it is prepared; a later prepare
	 * overwrites it.
	 */
	private long seekPosition;

	private View rateOverlay;
	private TextView btnRateCurrent;

	/**
	 * The engine speaks MediaPlayer's listeners; they are passed on as BasePlayerListener events.
	 */
	private final EngineListener engineListener = new EngineListener();

	private class EngineListener implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			ZonePlayerBaseActivity.this.onPrepared(mp, seekPosition);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			ZonePlayerBaseActivity.this.onCompletion(mp);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			ZonePlayerBaseActivity.this.onError(mp, what, extra);
			// Reports the error to the engine as handled.
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rateOverlay = findViewById(R.id.rate_overlay);
		btnRateCurrent = (TextView) findViewById(R.id.btn_rate_current);

		findViewById(R.id.ib_rate_up).setOnClickListener(this);
		findViewById(R.id.ib_rate_down).setOnClickListener(this);
		btnRateCurrent.setOnClickListener(this);

		// the engine keeps its rate, so each screen starts at the normal one
		setRate(RATE_NORMAL);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.zoneplayer_base;
	}

	@Override
	protected SurfaceView initPlayerView() {
		try {
			// hands the stored engine settings to the engine
			libIMG = Util.getLibIMGInstance();
		} catch (LibIMGException e) {
			throw new IllegalStateException(e);
		}

		// The listeners are set on the shared engine each time a screen is created, so the newest
		// screen receives the events.
		libIMG.setOnPreparedListener(engineListener);
		libIMG.setOnCompletionListener(engineListener);
		libIMG.setOnErrorListener(engineListener);

		return (SurfaceView) findViewById(R.id.player_surface);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The engine gets the surface before super.surfaceCreated may call playerPrepare with a
		// waiting position.
		libIMG.attachSurface(holder);
		super.surfaceCreated(holder);
	}

	@Override
	protected void playerPrepare(String url, long position) {
		// prepareMRL takes no position, so the position is kept for EngineListener.onPrepared.
		seekPosition = position;
		libIMG.prepareMRL(url);
	}

	@Override
	protected void playerStart() {
		libIMG.play();
	}

	@Override
	protected void playerPause() {
		libIMG.pause();
	}

	@Override
	protected boolean playerIsPlaying() {
		return libIMG.isPlaying();
	}

	@Override
	protected int playerGetTime() {
		// The int cast holds ms values up to 2147483647, about 24.8 days.
		return (int) libIMG.getTime();
	}

	@Override
	protected int playerGetLength() {
		return (int) libIMG.getLength();
	}

	@Override
	protected void playerSeek(int time) {
		libIMG.setTime(time);
	}

	@Override
	protected void playerRelease() {
		// Only the surface is detached; the engine singleton stays for the next screen.
		libIMG.detachSurface();
	}

	@Override
	public void onPrepared(MediaPlayer mp, long seekPosition) {
		super.onPrepared(mp, seekPosition);

		// Only the exact TRUE_CODE value hides the rate controls; null or any other text shows
		// them.
		rateOverlay.setVisibility(TRUE_CODE.equals(playerData.isSpeederNotAllowed) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_rate_up:
			changeRate(RATE_STEP);
			break;
		case R.id.ib_rate_down:
			changeRate(-RATE_STEP);
			break;
		case R.id.btn_rate_current:
			setRate(RATE_NORMAL);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * A step past 0.5x or 2.0x leaves the rate as it is.
	 */
	private void changeRate(float step) {
		float rate = Utils.formatFloat(libIMG.getRate() + step);

		// Both bounds are inclusive, so 0.5x and 2.0x themselves can be reached.
		if (rate >= RATE_MIN && rate <= RATE_MAX) {
			setRate(rate);
		}
	}

	private void setRate(float rate) {
		libIMG.setRate(rate);
		// Locale.US keeps the decimal point a dot in every device locale, so 1.5 shows as 1.5x,
		// not 1,5x.
		btnRateCurrent.setText(String.format(Locale.US, "%.1fx", rate));
	}
}
