/*
 * Shows video on a SurfaceView through a MediaPlayer that is built anew in surfaceCreated and
 * bound to the surface, and passes every player callback on to a single BasePlayerListener.
 * preparePlay and preparePlaySeek clear the seek state and post a PREPARE message to a handler,
 * which calls prepareAsync; onPrepared later hands the listener the stored seek position.
 * startPlay and startPlaySeek prepare and start on a background thread of their own. Until a
 * surface exists the player is null, so controls do nothing and getTime and getLength return -1;
 * release pauses and frees the player.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.interfaces.BasePlayerListener;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

public class BasePlayerView extends SurfaceView implements BaseInterface,
		SurfaceHolder.Callback,
		OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
		OnInfoListener, OnPreparedListener, OnSeekCompleteListener,
		OnVideoSizeChangedListener {

	private static final int PREPARE = 1;
	private static final int PREPARE_ERROR = -1;
	
	private SurfaceHolder holder;
	private MediaPlayer player;

	private BasePlayerListener listener;
	
	/**
	 * mSeekPlay is set only by preparePlaySeek; mSeekPosition is what onPrepared passes on, and it
	 * stays 0 after preparePlay.
	 */
	private boolean mSeekPlay;
	private long mSeekPosition;

	/**
	 * handleMessage checks getOwner for null, so a PREPARE message that arrives once the view is
	 * gone is dropped.
	 */
	private final Handler handler = new BasePlayerViewHandler(BasePlayerView.this);

	public BasePlayerView(Context context) {
		super(context);
		init(context);
	}

	public BasePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private static class BasePlayerViewHandler extends WeakHandler<BasePlayerView> {

		public BasePlayerViewHandler(BasePlayerView owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {

			BasePlayerView view = getOwner();
			
			if (view != null) {
				
				switch (msg.what) {
				case PREPARE:
					// obj carries the path given to preparePlay or preparePlaySeek.
					String path = (String) msg.obj;
					view.prepareAsync(path);				
					break;
				}
			
			}
		}

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.d("BasePlayerView surfaceChanged:width: " + width + ", height: " + height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Logger.d("BasePlayerView surfaceCreated");
		
		// A surface that is destroyed and created again releases the old player, so any source it
		// held is lost and has to be prepared again.
		if (player != null) {
			player.release();
			player = null;
		}

		player = new MediaPlayer();
		player.setDisplay(holder);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The screen stays on while playback runs on this surface.
		player.setScreenOnWhilePlaying(true);
		
		player.setOnCompletionListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
	}

	/**
	 * The player is left as it is here; only release() or the next surfaceCreated replaces it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.d("BasePlayerView surfaceDestroyed");
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (listener != null) {
			listener.onVideoSizeChanged(mp, width, height);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (listener != null) {
			listener.onSeekComplete(mp);
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (listener != null) {			
			// The position is 0 for preparePlay and the requested value for preparePlaySeek. For
			// example, preparePlaySeek(path, 5000) reports 5000 once and then resets to 0, but the
			// reset happens only when a listener is set.
			listener.onPrepared(mp, mSeekPosition);
			
			if (mSeekPlay) {
				mSeekPlay = false;
				mSeekPosition = 0;
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returns true only when a listener took the event.
		if (listener != null) {
			listener.onInfo(mp, what, extra);
			return true;
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false when no listener is set lets MediaPlayer go on to call onCompletion, as
		// its error contract specifies.
		if (listener != null) {
			listener.onError(mp, what, extra);
			return true;
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onCompletion(mp);
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (listener != null) {
			listener.onBufferingUpdate(mp, percent);
		}
	}
	
	/**
	 * This only registers for surface events; the player itself exists only after surfaceCreated.
	 */
	private void init(final Context context) {
		holder = getHolder();
		holder.addCallback(this);
	}

	private void initVariables() {
		mSeekPlay = false;
		mSeekPosition = 0;
	}
	
	/**
	 * reset, setDataSource and prepare run on a new thread; reset lets a player that already has a
	 * source take another. A failure reaches the listener from that thread as PREPARE_ERROR with a
	 * null player. Success reaches it through onPrepared.
	 */
	private void prepareAsync(final String path) {
		// The player is null until the surface is created, so a prepare requested earlier is
		// dropped without notice.
		if (player != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player.reset();
						player.setDataSource(path);
						player.prepare();
					} catch (Exception e) {
						if (listener != null) {
							listener.onError(null, PREPARE_ERROR, 0);
						}
					}
				}
			}).start();
		}
	}

	public void setOnBasePlayerListener(BasePlayerListener _listener) {
		listener = _listener;
	}
	
	/**
	 * preparePlay and preparePlaySeek only prepare. Playback begins when this is called, and
	 * MediaPlayer expects to be in the prepared state by then.
	 */
	public void start() {
		if (player != null) {
			player.start();		
		}
	}
	
	public void preparePlay(final String path) {
		// Clears any earlier seek request, so onPrepared reports position 0.
		initVariables();
		Message msg = handler.obtainMessage(PREPARE, path);
		handler.sendMessage(msg);	
	}
	
	public void preparePlaySeek(final String path, final long position) {
		initVariables();
		// This path never seeks; the position only reaches the listener through onPrepared.
		mSeekPlay = true;
		mSeekPosition = position;
		Message msg = handler.obtainMessage(PREPARE, path);
		handler.sendMessage(msg);	
	}

	public void stop() {
		if (player != null) {
			player.stop();
		}
	}
	
	public void pause() {
		if (player != null) {
			player.pause();
		}
	}
	
	public boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}
	
	public int getTime() {
		// Returns -1 when no player exists, both here and in getLength.
		return player != null ? player.getCurrentPosition() : -1;
	}
	
	public int getLength() {
		return player != null ? player.getDuration() : -1;
	}

	public void seek(int progress) {
		if (player != null) {
			// MediaPlayer.seekTo takes milliseconds.
			player.seekTo(progress);
		}
	}
	
	public void release() {
		// surfaceCreated uses its own holder argument, so a later surface creation still builds a
		// new player after this.
		if (holder != null) {
			holder = null;
		}

		if (player != null) {
			if (player.isPlaying()) {
				pause();
			}
			
			player.release();
			player = null;
		}
		
		System.gc();
	}

	/**
	 * Like startPlaySeek, this calls reset() first, so a player that already has a source takes the
	 * new one. The thread keeps the player it started with: a release() or a new surface meanwhile
	 * makes start() fail, and the listener gets -1.
	 */
	public void startPlay(final String _path) {
		final String path = _path;
		new Thread(new Runnable() {
			public void run() {
				final MediaPlayer player = BasePlayerView.this.player;
				if (player != null) {
					try {
						player.reset();
						player.setDataSource(path);
						player.prepare();
						player.start();
					} catch (Exception e) {
						if (listener != null) {
							listener.onError(null, -1, 0);
						}
						return;				
					}
				}
			}
		}).start();
	}

	public void startPlaySeek(final String _path, final int _seek) {
		final String path = _path;
		final int seek = _seek;
		new Thread(new Runnable() {
			public void run() {
				// Kept for the whole run, as in startPlay.
				final MediaPlayer player = BasePlayerView.this.player;
				if (player != null) {
					try {
						player.reset();
						player.setDataSource(path);
						player.prepare();
						player.start();
						// The seek runs after start, so playback begins at 0 and then jumps to
						// seek milliseconds.
						player.seekTo(seek);
					} catch (Exception e) {
						if (listener != null) {
							listener.onError(null, -1, 0);
						}
						return;				
					}
				}
			}
		}).start();
	}
}
