/*
 * Builds list thumbnails on one background thread. addJob queues items under a lock and signals
 * the worker, which takes one item at a time, renders it through LibIMG, and stores the result on
 * the item and in the shared BitmapCache before handing it to the download fragment. After each
 * handoff the worker blocks on the fragment's barrier, so the fragment receives one update per
 * barrier round. Jobs are processed only after start(), and stop() ends the worker and waits for
 * it.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kr.ixtevio.lib.media.libimgcore.LibIMG;
import kr.ixtevio.lib.media.libimgcore.LibIMGException;
import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.gui.download.ZoneDownloadBaseFragment;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;

public class Thumbnailer implements Runnable {
	private LibIMG mLibIMG;

	private final Queue<ZoneDownloadData> mItems = new LinkedList<ZoneDownloadData>();
	private ZoneDownloadBaseFragment mDownloadFragment;
	private boolean isStopping = false;
	private BitmapCache cache;
	
	private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    
    protected Thread mThread;
    
	/**
	 * Screen density, used to scale the fixed 120 by 75 base size into pixels.
	 */
	private final float mDensity;
	
	public Thumbnailer(Context context, Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mDensity = metrics.density;
		
		cache = BitmapCache.getInstance();
	}
	
	public void start(ZoneDownloadBaseFragment fragment) {
		// LibIMG is obtained once and then reused. If obtaining it fails, no thread starts and the
		// thumbnailer stays idle.
		if( mLibIMG == null ) {
			try {
				mLibIMG = Util.getLibIMGInstance();
			} catch (LibIMGException e) {
				Logger.d("Can't obtain LibIMG instance");
				e.printStackTrace();
				return;
			}
		}
		
		isStopping = false;
		
		// A live worker is left running, and in that case the fragment passed in is not used; the
		// worker keeps the one it was started with.
		if( mThread == null || mThread.getState() == Thread.State.TERMINATED ) {
			mDownloadFragment = fragment;
			mThread = new Thread(this);
			mThread.start();
		} 
	}
	
	public void stop() {
		// The interrupt wakes the worker from either the queue wait or the barrier wait, so the
		// loop exits even while idle. The worker is waited for: it posts no update after this
		// returns, and a start() that follows finds it ended and starts a new one instead of
		// losing the fragment when the old one clears it on its way out.
		isStopping = true;
		if( mThread != null ) {
			mThread.interrupt();
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
		}
	}
	
	public void clearJobs() {
	    lock.lock();
	    mItems.clear();
	    lock.unlock();
	}
	
	public void addJob(ZoneDownloadData item) {
	    // The job is skipped only when the bitmap is already cached and the item is also marked
	    // parsed; either condition alone still queues it.
	    if (cache.getBitmapFromMemCache(item.filePath) != null && item.pictureParsed) {
	        return;
	    }
		lock.lock();
        mItems.add(item);
        notEmpty.signal();
        lock.unlock();
        
        Logger.d("Job added!");
	}
	
	@Override
	public void run() {
		Logger.d("Thumbnailer started");
		
		while(true) {
			if( isStopping == true )
				break;
			
			mDownloadFragment.resetBarrier();
			
			ZoneDownloadData item;
			boolean interruption = false;
	        lock.lock();
			try
	        {
	            // The loop guards against waking while the queue is still empty. await releases
	            // the lock while waiting and holds it again when it returns or throws, which is
	            // why the interrupted path below unlocks before leaving.
	            while (mItems.size() == 0)
	                notEmpty.await();
	        }
	        catch (InterruptedException ex)
	        {
	            Logger.d("interruption probably requested by stop()");
	            interruption = true;
	        }
	        
	        if (interruption) {
	        	lock.unlock();
	            break;
	        }
	        
	        item = mItems.poll();
	        lock.unlock();
	        
	        // The size is truncated to whole pixels: density 1.5 gives 180×112, and density 2.0
	        // gives 240×150.
	        int width = (int) (120 * mDensity);
	        int height = (int) (75 * mDensity);
	        
	        Bitmap thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			byte[] pixels = mLibIMG.getThumbnail("file://" + item.filePath, width, height);
	        // A null result drops the item without a fragment update or a barrier wait, and the
	        // loop moves on to the next job.
	        if (pixels != null) {
	            thumbnail.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
	            item.pictureParsed = true;
	            item.picture = thumbnail;
	            
	            cache.addBitmapToMemCache(item.filePath, thumbnail);
	            
	            Logger.d("Thumbnail created for " + item.fileName);
	            mDownloadFragment.setItemToUpdate(item);                
	            
	            try {
	            	mDownloadFragment.await();
	            } catch (InterruptedException ex) {
	            	Logger.d("interruption probably requested by stop()");
	            	break;
	            } catch (BrokenBarrierException ex) {
	            	Logger.d("Unexpected BrokenBarrierException");
	            	ex.printStackTrace();
	            	break;
	            }
	        }
		}
		
		// Cleared on exit, so the next start() hands its own fragment to the new thread.
		mDownloadFragment = null;
		
		Logger.d("Thumbnailer stopped");
	}
}
