package kr.ixtevio.lib.media.libimgcore;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;

/**
 * Stand-in for the native media engine, which can't be had here. It holds the settings handed
 * to it and hands playback to the platform MediaPlayer, one player per attached surface.
 */
public class LibIMG {

	private static LibIMG instance;

	private int hardwareAcceleration = -1;
	private String chroma = "";
	private int networkCaching;

	private MediaPlayer player;
	private float rate = 1.0f;

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	public static synchronized LibIMG getInstance() throws LibIMGException {
		if (instance == null) {
			instance = new LibIMG();
		}
		return instance;
	}

	public void setHardwareAcceleration(int value) {
		hardwareAcceleration = value;
	}

	public int getHardwareAcceleration() {
		return hardwareAcceleration;
	}

	public void setChroma(String value) {
		chroma = value;
	}

	public String getChroma() {
		return chroma;
	}

	public void setNetworkCaching(int value) {
		networkCaching = value;
	}

	/**
	 * The engine decodes no frames here, so there is no thumbnail.
	 */
	public byte[] getThumbnail(String mrl, int width, int height) {
		return null;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	/**
	 * A new player is made for each surface; the one of an earlier surface is released.
	 */
	public void attachSurface(SurfaceHolder holder) {
		detachSurface();

		player = new MediaPlayer();
		player.setDisplay(holder);
		player.setScreenOnWhilePlaying(true);
		player.setOnPreparedListener(onPreparedListener);
		player.setOnCompletionListener(onCompletionListener);
		player.setOnErrorListener(onErrorListener);
	}

	public void detachSurface() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Opens mrl; the prepared listener is told when play() can start it. A source that can't be
	 * opened goes to the error listener.
	 */
	public void prepareMRL(String mrl) {
		if (player == null) {
			return;
		}

		try {
			player.reset();
			player.setDataSource(mrl);
			player.prepareAsync();
		} catch (Exception e) {
			if (onErrorListener != null) {
				onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void play() {
		if (player != null) {
			player.start();
			applyRate();
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/**
	 * Milliseconds; -1 without a player.
	 */
	public long getTime() {
		return player != null ? player.getCurrentPosition() : -1;
	}

	public long getLength() {
		return player != null ? player.getDuration() : -1;
	}

	public void setTime(long time) {
		if (player != null) {
			player.seekTo((int) time);
		}
	}

	/**
	 * Kept for the next player too; a playing player takes it at once.
	 */
	public void setRate(float value) {
		rate = value;
		if (isPlaying()) {
			applyRate();
		}
	}

	public float getRate() {
		return rate;
	}

	private void applyRate() {
		player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
	}
}
