/*
 * Carries MediaPlayer events to the player screen. BasePlayerActivity implements it, and
 * ZonePlayerBaseActivity feeds it from LibIMG's listeners, passing the stored seek position to
 * onPrepared.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.media.MediaPlayer;

/**
 * The MediaPlayer events that BasePlayerView forwards; onPrepared also carries the position to
 * seek to.
 */
public interface BasePlayerListener {
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height);

	public void onSeekComplete(MediaPlayer mp);

	public void onPrepared(MediaPlayer mp, long seekPosition);

	public void onInfo(MediaPlayer mp, int what, int extra);

	public void onError(MediaPlayer mp, int what, int extra);

	public void onCompletion(MediaPlayer mp);

	public void onBufferingUpdate(MediaPlayer mp, int percent);
}
