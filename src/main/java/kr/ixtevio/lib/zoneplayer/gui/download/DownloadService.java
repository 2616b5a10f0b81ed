/*
 * Runs a one-at-a-time download queue for bound clients: startDownloadData appends a
 * ZoneDownloadData item, and each item is fetched by a DownloadAsyncTask, either as a DRM
 * certificate followed by content sent with auth headers, or as plain content from a URL. When the
 * transfer succeeds, the item is saved to ContentDatabase. The static bundles list is the queue,
 * and completeCount indexes the item in progress. The handler's MSG_DOWNLOAD_POP starts an item,
 * and each task's onPostExecute advances completeCount and posts the next pop, so tasks never
 * overlap. Cancelling clears the volatile approveDownload flag, which every transfer loop polls
 * between reads; once the queue runs out it is reset and the service calls stopSelf.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kr.ixtevio.lib.media.libs.CertificateInfo;
import kr.ixtevio.lib.media.libs.LibCertificate;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.interfaces.DownloadBundle;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadItemListener;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadService;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * Status and step constants such as STATUS_OK, NET_STEP_CONTENT and RET_OK are not declared in
 * this class and are used unqualified.
 */
public class DownloadService extends Service implements BaseInterface, DownloadInterface{
	/**
	 * onBind never checks the action, so any bind Intent receives the same binder.
	 */
	public static final String INTENT_ACTION = "intent.action.kr.ixtevio.lib.zoneplayer.DownloadService";
	
	/**
	 * onPreExecute sets this true and onPostExecute or a cancel sets it false. Every transfer
	 * method checks it before connecting and after each buffer read, so a cancel from the handler
	 * thread stops the background loop after the read in progress. volatile makes that write
	 * visible to the background thread.
	 */
	private volatile boolean approveDownload;
	/**
	 * Set only when cancelDownloadAll runs while a task is active. That task's onPostExecute then
	 * clears it instead of advancing completeCount, because the queue was already reset to index
	 * 0.
	 */
	private boolean allCancel;
	/**
	 * cancelDownloadItem uses this to tell a running item apart from one that has not started yet.
	 */
	private boolean downloading;	//AsyncTask 진행중 (onPreExecute ~ onPostExecute)
	
	/**
	 * Items are never removed one at a time, only cleared as a whole, so the index returned by
	 * startDownloadData keeps pointing at the same item until the queue finishes or everything is
	 * cancelled. Because the list is static, getDownloadCount can read it without an instance.
	 */
	private static ArrayList<DownloadBundle> bundles = new ArrayList<DownloadBundle>();		//다운로드 리스트
	/**
	 * Holds indices whose cancel arrived before they started. startDownloadItem skips them and
	 * isSameDownloadData ignores them, so the same file can be queued again.
	 */
	private ArrayList<Integer> reservedCancelList;												//접수취소된 아이템 리스트
	/**
	 * Index of the item being downloaded, or of the next one to start. It is also the first
	 * argument of every listener callback, so clients can match events to the index they got back.
	 * Example: with three items queued, after the first one finishes this is 1 and bundles.get(1)
	 * starts next.
	 */
	private int completeCount;
	
	/* PRIVATE VALUES */
	private final int TIME_OUT_CONNECTION = 5 * 1000;	// 5sec
	/**
	 * Used as the read chunk and as the BufferedOutputStream size, so progress callbacks fire once
	 * per read of at most 1024 bytes.
	 */
	private final int SIZE_BUFFER_TEMP = 1024;
	/**
	 * Header names sent only by getRedirectContentData.
	 */
	private final String HEADER_CLITENT_ID = "Client-Id";
	private final String HEADER_USER_ID = "User-Id";
	private final String HEADER_USER_PW = "User-Pw";
	private final String HEADER_USER_KEY = "User-Key";
	private final String HEADER_FILE_NAME = "Filename";
	private final String HEADER_ETC_INFO = "Etcinfo";
	private final String HEADER_APPLICATION = "Application";
	private final String HEADER_AUTH_VERSION = "Auth-Version";
	
	/* Message ID */
	private static final int MSG_DOWNLOAD_POP = 1;
	/**
	 * For MSG_DOWNLOAD_ITEM_CANCEL, arg1 carries the queue index to cancel.
	 */
	private static final int MSG_DOWNLOAD_ITEM_CANCEL = 2;
	private static final int MSG_DOWNLOAD_ALL_CANCEL = 3;
	
	/* callback list */
	private RemoteCallbackList<IDownloadServiceCallback> callbacks;	// 콜백 인스턴스 관리용 object
	
	/* DownloadAsyncTask */
	private class DownloadAsyncTask extends AsyncTask<DownloadBundle, Void, Void> {
		
		/**
		 * execute() calls this synchronously on the thread running startDownloadItem, so
		 * approveDownload is already true before doInBackground reads it and before any further
		 * pop or addDownloadItem checks it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			approveDownload = true;
			downloading = true;
		}

		/**
		 * Only params[0] is used. Every early return skips the database save, but onPostExecute
		 * still runs and moves the queue on. A RemoteException from a client that has gone away is
		 * only printed, so the download continues.
		 */
		@Override
		protected Void doInBackground(DownloadBundle... params) {
			int ret;
			// isCert > 0 selects the DRM path: certificate first, then content fetched with auth
			// headers.
			if(params[0].data.isCert > 0){
				/* 인증서 다운로드 */
				try {
					// The status passed here is a literal, not data.downloadStatus, because
					// downloadCertificate has not set one yet.
					params[0].listener.onNotifyStatus(completeCount, 1001, 
							2001, "인증서 조회");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				ret = downloadCertificate(params[0]);
				// Both 0 and 2007 continue to the content download. 2007 is the result that
				// downloadCertificate's switch logs as "need not certificate", after sendCertInfo
				// has prepared the item as plain content. downloadCertificate also returns 2007
				// when approveDownload is already false; getRedirectContentData then stops at its
				// own check.
				if(ret == 0){
					try {
						params[0].listener.onNotifyStatus(completeCount, 1001, 
								params[0].data.downloadStatus, "인증서 조회 완료");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else if( ret == 2007){
					try {
						params[0].listener.onNotifyStatus(completeCount, 1001,
								params[0].data.downloadStatus, "인증서 필요없음");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else{
					try {
						params[0].listener.onNotifyStatus(completeCount, 1001, params[0].data.downloadStatus, "인증서 다운로드 실패: " + ret);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Returning here still triggers onPostExecute, which counts the item as passed
					// and pops the next one.
					return null;
				}
				
				/* 본문 데이터 다운로드(동영상) */
				ret = getRedirectContentData("http://api.drm.example/service/certificate_dn/", params[0]);
				if(ret == 0){
					try {
						params[0].listener.onNotifyStatus(completeCount, 1003, 
								params[0].data.downloadStatus, "콘텐트 저장 완료");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else{
					try {
						params[0].listener.onNotifyStatus(completeCount, 1003, params[0].data.downloadStatus, "콘텐트 저장 실패");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return null;
				}
				
			}else{
				/* 일반 다운로드 */
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {}
				
				// createDate is in seconds, matching the unit sendCertInfo uses. Size and validity
				// dates are sent as -1 because plain content has no certificate period.
				params[0].data.downloadStatus = STATUS_NEEDLESS_CERT;
				params[0].data.createDate = System.currentTimeMillis()/1000;
				
				if(params[0].listener != null)
					try {
						params[0].listener.onGetFileInformation(completeCount, NET_STEP_CERT ,
								STATUS_NEEDLESS_CERT, 
								-1, 
								params[0].data.createDate, 
								-1, 
								-1);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				
				// getDirectContentData treats data.fileName as the full URL and sets data.filePath
				// to the file it creates.
				ret = getDirectContentData(params[0]);
				if(ret == RET_OK){
					try {
						params[0].listener.onNotifyStatus(completeCount, NET_STEP_CONTENT, 
								params[0].data.downloadStatus, "콘텐트 저장 완료");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else{
					try {
						params[0].listener.onNotifyStatus(completeCount, NET_STEP_CONTENT, params[0].data.downloadStatus, "콘텐트 저장 실패");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return null;
				}
			}
			
			/* 콘텐트 정보 DB 저장 */
			
			ContentDatabase db = ContentDatabase.getInstance(getApplicationContext());
			// This is reached only after the content transfer returned success. filePath comes
			// from downloadCertificate or sendCertInfo on the DRM path, or from
			// getDirectContentData otherwise. Looking it up first makes a re-download of the same
			// path update the existing row rather than add another.
			int fileId = db.getFileIndexByFilePath(params[0].data.filePath);
			if(fileId < 0){
				ret = (int)db.addFileInfo(params[0].data);
				Logger.d("DB Add: " + ret);
			}else{
				ret = db.updateFileInfo(fileId, params[0].data);
				Logger.d("DB Update: " + ret);
			}
			
			// addFileInfo's result is cast to int and updateFileInfo's is used as is. Zero or
			// below from either is only reported by a toast; the item still counts as done.
			if(ret <= 0){
				//db 저장 실패
				Util.toaster(getApplicationContext(), ret + " :데이터베이스 저장에 실패하였습니다. 고객센터에 문의바랍니다.");
			}
			return null;
		}
		
		/**
		 * Runs after every doInBackground, including early returns. An item cancelled with
		 * cancelDownloadItem while running also ends here and is counted as passed.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing the flag lets addDownloadItem post a pop right away. Both that pop and the
			// delayed one below may run startDownloadItem; whichever comes second finds
			// approveDownload true and returns.
			approveDownload = false;
			downloading = false;
			// allCancel means cancelDownloadAll already reset completeCount to 0 and removed
			// pending pops, so advancing here would skip the first item of a new queue.
			if(allCancel){
				allCancel = false;
			}else{
				completeCount++;
				handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_POP, 500);
			}
		}
	};
	
	/**
	 * Starting and cancelling are routed through this handler, so they run one message at a time
	 * instead of on binder threads.
	 */
	private final Handler handler = new DownloadServiceHandler(this);
	private static class DownloadServiceHandler extends WeakHandler<DownloadService>{
		public DownloadServiceHandler(DownloadService owner){
			super(owner);
		}
		
		@Override
		public void handleMessage(Message msg){
			// The owner is held weakly; once it is gone the message is dropped.
			DownloadService service = getOwner();
			if(service == null) return;
			
			switch(msg.what){
			case MSG_DOWNLOAD_POP:
				service.startDownloadItem();
				break;
				
			case MSG_DOWNLOAD_ITEM_CANCEL:
				service.cancelDownloadItem(msg.arg1);
				break;
			
			case MSG_DOWNLOAD_ALL_CANCEL:
				service.cancelDownloadAll();
				break;
			}
		}
	}

	/**
	 * Binder methods run on binder threads. Reads of the queue lock on DownloadService.this, the
	 * same monitor the synchronized methods use, while cancels are handed to the handler.
	 */
	private final IDownloadService.Stub mBinder = new IDownloadService.Stub() {	// 서비스 객체
		
		/* 서비스 콜백 관련 */
		@Override
		public boolean registerCallback(IDownloadServiceCallback callback)
				throws RemoteException {
			return callbacks != null ? callbacks.register(callback) : false;
		}
		
		@Override
		public boolean unregisterCallback(IDownloadServiceCallback callback)
				throws RemoteException {
			return callbacks != null ? callbacks.unregister(callback) : false;
		}

		/* 다운로드 관련 */
		@Override
		public int startDownload(String url, int size, IDownloadItemListener listener)
				throws RemoteException {
			return -1;
		}

		@Override
		public int startDownloadData(ZoneDownloadData data,
				IDownloadItemListener listener) throws RemoteException {
			// Returns the queue index that cancelDownload and every listener callback use, or -1
			// if the same siteId and fileName are already queued.
			return addDownloadItem(data, listener);
		}

		@Override
		public boolean cancelDownload(int index) throws RemoteException {
			// Returns true before the cancel is applied; it takes effect when the handler runs the
			// message.
			Message msg = handler.obtainMessage(MSG_DOWNLOAD_ITEM_CANCEL, index, -1);
			handler.sendMessage(msg);
			return true;
		}

		@Override
		public boolean cancelAllDownload() throws RemoteException {
			// Also returns at once; the reset happens 300 ms later on the handler.
			handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_ALL_CANCEL, 300);
			return true;
		}

		@Override
		public void pauseDownload() throws RemoteException {
		}

		@Override
		public void resumeDownload() throws RemoteException {
		}

		@Override
		public int getDownloadCount() throws RemoteException {
			return bundles.size();
		}

		@Override
		public long getDownloadTotalSize() throws RemoteException {
			// Sums every queued item, finished ones included. The direct and DRM content paths
			// overwrite totalSize with the reported content length, which is -1 when the server
			// sends none.
			long ret = 0;
			synchronized(DownloadService.this){
				for(int i=0; i<bundles.size(); i++){
					ret += bundles.get(i).data.totalSize;
				}
			}
			return ret;
		}

		@Override
		public List<ZoneDownloadData> getDownloadDataList()
				throws RemoteException {
			// Lists items in queue order, finished and reserved-cancel ones included, so list
			// position equals the client's index.
			ArrayList<ZoneDownloadData> ret = new ArrayList<ZoneDownloadData>();
			synchronized(DownloadService.this){
				for(DownloadBundle bundle: bundles){
					ret.add(bundle.data);
				}
			}
			return ret;
		}

		@Override
		public List<DownloadBundle> getDownloadBundleList()
				throws RemoteException {
			synchronized(DownloadService.this){
				// The copy is made under the lock, so the caller can iterate it while
				// addDownloadItem appends.
				return new ArrayList<DownloadBundle>(bundles);
			}
		}

		@Override
		public List<String> getReservedCancelList() throws RemoteException {
			// Indices are returned as decimal strings.
			ArrayList<String> retList = new ArrayList<String>();
			synchronized(DownloadService.this){
				for (int index: reservedCancelList){
					retList.add(Integer.toString(index));
				}
			}
			
			return retList;
		}
		
	};
	
	/**
	 * callbacks and reservedCancelList belong to this instance, while bundles is shared through
	 * the static field.
	 */
	public DownloadService(){
		callbacks = new RemoteCallbackList<IDownloadServiceCallback>();
		reservedCancelList = new ArrayList<Integer>();
	}
	
	/* Service LifeCycle */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind (Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind (Intent intent) {
		super.onRebind(intent);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Lets same-process code read the queue size without binding. Finished items are counted until
	 * the queue is reset.
	 */
	public static int getDownloadCount() {
		return bundles.size();
	}
	
	/**
	 * beginBroadcast and finishBroadcast must always pair, even if a callback throws. The first
	 * and third arguments are the same value. Example: when the second of three items starts,
	 * clients receive (1, 3, 1); after cancelDownloadAll they receive (0, 0, 0).
	 */
	private synchronized void sendProgressToClient(){
		int n = callbacks.beginBroadcast();
		for(int i=0; i< n; i++){
			try {
				callbacks.getBroadcastItem(i).valueChanged(completeCount, bundles.size(), completeCount);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}
	
	/**
	 * Called only from addDownloadItem, which already holds the lock. StringUtils.equals treats
	 * two nulls as equal.
	 */
	private boolean isSameDownloadData(ZoneDownloadData data){
		boolean ret = false;
		for(int i=0; i<bundles.size(); i++){
			//진행순번, 콘텐트고유번호가 같고, 취소예약된 것이 아니면: 같은 아이템이 있음
			if( StringUtils.equals(bundles.get(i).data.siteId, data.siteId ) && StringUtils.equals(bundles.get(i).data.fileName, data.fileName) ){
				// i is boxed, so this is a value lookup, not removal by position. Finished items
				// still match, so re-adding a completed file returns -1 until the queue resets.
				if(!reservedCancelList.contains(i)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Example: adding to an empty idle queue returns 0 and posts a pop. A second add while that
	 * task runs returns 1 and posts nothing, since onPostExecute will reach it.
	 */
	private synchronized int addDownloadItem(ZoneDownloadData data, IDownloadItemListener listener){
		//중복체크: siteId, fileName, reserverCancelList 기준 체크
		if(isSameDownloadData(data)){
			return -1;	//중복 예약 에러
		}
		
		//add to download ready queue
		int index = bundles.size();
		DownloadBundle bundle = new DownloadBundle(data, listener);
		bundles.add(index, bundle);
			
		// A running task's onPostExecute posts the next pop, so a pop is posted here only when no
		// task is approved.
		if(!approveDownload){
			handler.sendEmptyMessage(MSG_DOWNLOAD_POP);
		}
		return index;
	}
	/**
	 * handler MSG_DOWNLOAD_POP 에서 호출
	 * */
	private synchronized void startDownloadItem(){
		// The same check drops duplicate pops that arrive while a task is running.
		if(approveDownload) return;	//진행중인 다운로드가 있으면 그 onPostExecute 에서 다음 pop
		/* 취소예약된 다운로드인지 아닌지 확인하고 요청 진행 */
		boolean isCanceled = false;
		// Example: with reservedCancelList {1} and completeCount 1, item 1 is skipped without a
		// progress broadcast, and item 2 is tried 300 ms later.
		for(int index : reservedCancelList)
		{
			if(index == completeCount){
				isCanceled = true;
				break;
			}
		}
		if(isCanceled){
			//진행, 삭제X
			completeCount++;
			handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_POP, 300);
			return;
		}
		/* 다운로드 아이템 추가되었음을 클라이언트 콜백 계출 */
		sendProgressToClient();
		
		// When completeCount reaches the queue size, every item has been passed.
		if(completeCount < bundles.size()){
			new DownloadAsyncTask().execute(bundles.get(completeCount));
		}
		else{		//다운로드 완료됨: queue empty
			// After this reset, indices handed out earlier no longer name the same items, and the
			// next add returns 0.
			completeCount = 0;
			bundles.clear();
			reservedCancelList.clear();
			// stopSelf ends the started state; Android keeps the service alive while clients stay
			// bound.
			stopSelf();
			Logger.d("startDownloadItem(): download complete");
		}
	}
	/**
	 * Example: with item 2 running, cancel(2) clears approveDownload, so the transfer loop exits
	 * after its current read and returns the cancel status. cancel(4) is reserved and skipped
	 * later. cancel(0) after item 0 finished only makes isSameDownloadData ignore that entry.
	 */
	private synchronized void cancelDownloadItem(int ommitIndex){
		if(ommitIndex == completeCount && downloading){		//현재 진행중이면
			approveDownload = false;		//AsyncTask 리턴 예약
		}else{								//진행중이 아니면
			// This also covers the gap between items, when completeCount already points at the
			// next item but no task is running yet.
			reservedCancelList.add(ommitIndex); //취소예약
		}
	}
	
	/**
	 * Clears approveDownload so a running transfer stops at its next read.
	 */
	private synchronized void cancelDownloadAll(){
		approveDownload = false;
		allCancel = downloading;	//진행중인 AsyncTask 가 있을 때만: 그 onPostExecute 가 다음 pop 을 막고 해제
		bundles.clear();
		reservedCancelList.clear();
		completeCount = 0;
		sendProgressToClient();
		// Removes pops already posted, so a delayed one cannot start a task on the emptied queue.
		handler.removeMessages(MSG_DOWNLOAD_POP);
	}
	
	
	

	/**
	 * download certificate file for DRM
	 * @param bundle download item
	 * @return 0 on success, otherwise a result or error code
	 * */
	private int downloadCertificate(DownloadBundle bundle){
		int ret = 2007;
		
		// The return value 2007 is the same one the switch below logs as "need not certificate",
		// so doInBackground continues. getRedirectContentData then returns at its own
		// approveDownload check.
		if(!approveDownload){
			bundle.data.downloadStatus = 2007;
			return ret;
		}
		
		LibCertificate certificate = new LibCertificate(getApplicationContext());
		try{
			// siteId must parse as an int. Otherwise the status becomes 2006 and -101 is returned,
			// which doInBackground reports as a failure.
			certificate.setClientId(Integer.parseInt(bundle.data.siteId));
		}catch(NumberFormatException ex){
			ex.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -101;
		}
		certificate.setApplication(getResources().getString(R.string.app_name));	//ApplicationType
		// filePath is set before the request and later keys the database row. sendCertInfo may
		// append ".mp4" to it.
		bundle.data.filePath = ContentFileManager.getInstance(getApplicationContext())
						.parseCertificateFileName(bundle.data.siteId, bundle.data.fileName, true);
		certificate.setDownloadFilename(bundle.data.filePath);	//저장될 파일이름 Full path
		
		certificate.setFilename(bundle.data.fileName);
		
		certificate.setUserId(bundle.data.userId);
		certificate.setUserPw("");
		certificate.setUserKey(bundle.data.userKey);
		certificate.setEtcinfo(bundle.data.etcInfo);
		
		// The library's result drives the switch. On 0, sendCertInfo reads the stored certificate
		// back from filePath to obtain its dates.
		ret = certificate.getCertificate();
		
		switch(ret){
		case 0:
			Logger.d("downloadCertificate ok");
			sendCertInfo(bundle, true);
			break;
			
		case 2007:
			Logger.d("need not certificate");
			sendCertInfo(bundle, false);
			break;
			
		default:
			Logger.d("downloadCertificate Fail: " + ret);
			bundle.data.downloadStatus = 2006;
			break;
		}
		return ret;
	}
	
	/**
	 * With isCert true, it loads the certificate saved at filePath and copies its create, start
	 * and end dates into the item and the listener. With isCert false, it marks the item as plain
	 * content. A null bundle does nothing.
	 */
	private void sendCertInfo(DownloadBundle bundle, boolean isCert){
		LibCertificate loadCert;
		CertificateInfo ci;
		
		if(bundle != null){
			if(isCert){
				loadCert = new LibCertificate(getApplicationContext());
				ci = loadCert.getLocalCertificate(bundle.data.filePath);
				if(ci != null){
					bundle.data.downloadStatus = 2002;
					bundle.data.isCert = 1;
					bundle.data.createDate = ci.createDate;
					bundle.data.startDate = ci.startDate;
					bundle.data.endDate = ci.endDate;
					if(bundle.listener != null)
						try {
							bundle.listener.onGetFileInformation(completeCount, 1001, 2002,
									-1, ci.createDate, ci.startDate, ci.endDate);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
				}
				else{
					// Only the status is changed; isCert and the dates keep their earlier values.
					bundle.data.downloadStatus = 2006;
					Logger.d("getLocalCertificate ... FAILED");
				}
			}else{
				// isCert is reset to 0 here, so the later parseFileName call in
				// getRedirectContentData receives false for this item.
				bundle.data.downloadStatus = 2003;
				bundle.data.isCert = 0;
				// Example: a filePath of "d/x" becomes "d/x.mp4", and that path is what the
				// database lookup uses.
				bundle.data.filePath += ".mp4";
				bundle.data.createDate = System.currentTimeMillis() / 1000;
				if(bundle.listener != null)
					try {
						bundle.listener.onGetFileInformation(completeCount, 1001, 2003,
								-1, bundle.data.createDate, -1, -1);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			}
		}
	}
	
	/**
	 * resume download of file content for DRM, appending to the existing file
	 * @return 0 on success, otherwise a result or error code
	 * */
	
	private int continueContentData(String path, DownloadBundle bundle){		
		// Resumes by appending to the file already on disk. The amount already stored becomes the
		// Range start, and the server's content length is added to it to get the expected final
		// size.
		if(!approveDownload){
			
			bundle.data.downloadStatus = 2007;
			return 2007;
		}
		HttpURLConnection conn = null;
		try{	//HttpConnection, Connect
			conn = (HttpURLConnection)new URL(path).openConnection();
			
		}catch (MalformedURLException ex){
			ex.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1001;
		}catch (IOException ioe){
			ioe.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1002;
		}
		try{
			conn.setConnectTimeout(TIME_OUT_CONNECTION);

			conn.setRequestMethod("GET");
		}catch (ProtocolException ex){
			ex.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1002;
		}
		
		long fileSize = 0;	//already processed size
		File downDir = ContentFileManager.getInstance(this).makeSubDirectory(bundle.data.siteId);
		int readLength;
		
		BufferedInputStream bis = null;
		byte[] tmp = new byte[SIZE_BUFFER_TEMP];
		// continueMakeFile returns a RandomAccessFile, so the file can be positioned at its end
		// rather than truncated.
		RandomAccessFile zfos = ContentFileManager.getInstance(this).continueMakeFile(downDir, 
				ContentFileManager.getInstance(this).parseFileName(bundle.data.fileName, true));
		try{
			fileSize = zfos.length();
			zfos.seek(fileSize);//파일의 제일 끝으로 포인트 이동
		}catch(IOException e1){
			e1.printStackTrace();
		}
		// Example: 1000 bytes on disk sends "bytes=1000-". If the server then reports 500,
		// totalSize is 1500 and the loop writes until the file reaches 1500 bytes. An empty file
		// sends no Range header.
		if(fileSize >0){
			conn.setRequestProperty("Range", "bytes="+String.valueOf(fileSize) + "-");
		}
		try{
			conn.connect();
		}catch(IOException ioe){
			ioe.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1004;
		}
		
		long contentLength = conn.getContentLength();
		
		// An unknown length ends the call here with status 2005 and result 0, after reporting the
		// bytes already stored.
		if(contentLength < 0){
			try{
				bundle.listener.onGetFileInformation(completeCount, 1003, 2004,
						fileSize, -1, -1, -1);
			}catch (RemoteException e){
				e.printStackTrace();
			}
			if(conn != null) conn.disconnect();
			bundle.data.downloadStatus = 2005;
			return 0;
		}
		long totalSize = fileSize + contentLength;
		bundle.data.fileSize=Long.toString(totalSize);
		Logger.d("fileSize: " + fileSize);
		Logger.d("content length: " + contentLength);
		
		/* 다운로드 파일사이즈, 현재타입에 대한 정보 콜백 */		
		try {
			bundle.listener.onGetFileInformation(completeCount, 1003, 2004,
					totalSize, -1, -1, -1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		
		try {
			
			bis= new BufferedInputStream(conn.getInputStream());
		
			Logger.d("bis / bos open ok");
			
			// The loop runs only when contentLength is greater than 0.
			if(fileSize < totalSize){
				while(true){
					readLength = bis.read(tmp, 0, SIZE_BUFFER_TEMP);
					if(readLength == -1 || !approveDownload){		// file end
						break;
					}
					zfos.write(tmp, 0, readLength);
					fileSize += readLength;
					
					//파일 복사 진행 상황 콜백 통해 전달(바이트)
					try {
						bundle.listener.onUpdateProgress(completeCount, contentLength, fileSize);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			bundle.data.downloadStatus = 2006;
		} finally {
			Logger.d("position: " + fileSize);
			try{
				zfos.close();
				if(bis != null) bis.close();
			}catch (IOException e){ e.printStackTrace();}
			if(conn != null) conn.disconnect();
			
			// These returns inside finally run only after the file and stream are closed and the
			// connection is released.
			if(!approveDownload){
				bundle.data.downloadStatus = 2007;
				return 2007;
			}
			
			//정상 복사 확인
			if(totalSize != fileSize){
				bundle.data.downloadStatus = 2006;
				return -1005;
			}
		}
		
		bundle.data.downloadStatus = 2005;
		return 0;
	}
	
	private int getContentData(String path, DownloadBundle bundle){

		if(!approveDownload){
			
			bundle.data.downloadStatus = 2007;
			return 2007;
		}
		HttpURLConnection conn = null;
			
		try{	//HttpConnection, Connect
			conn = (HttpURLConnection)new URL(path).openConnection();
			
		}catch (MalformedURLException ex){
			ex.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1001;
		}catch (IOException ioe){
			ioe.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1002;
		}

		// No request method is set here; HttpURLConnection defaults to GET.
		conn.setConnectTimeout(TIME_OUT_CONNECTION);
		try{
			conn.connect();
		}catch(IOException ioe){
			ioe.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1004;
		}
		
		// The length is read after connect(), so it is the server's reported value, or -1 if the
		// response carried none.
		long contentLength = conn.getContentLength();
		bundle.data.fileSize=Long.toString(contentLength);
		Logger.d("content length: " + contentLength);
		
		/* 다운로드 파일사이즈, 현재타입에 대한 정보 콜백 */		
		try {
			bundle.listener.onGetFileInformation(completeCount, 1003, 2004,
					contentLength, -1, -1, -1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		long totalSize = 0;	//already processed size
		File downDir = ContentFileManager.getInstance(this).makeSubDirectory(bundle.data.siteId);
		File downFile;
		int readLength;
		byte[] tmp = new byte[SIZE_BUFFER_TEMP];
		
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		try {
			downFile = ContentFileManager.getInstance(this).makeFile(downDir, 
					ContentFileManager.getInstance(this).parseFileName(bundle.data.fileName, true));
			// append is false, so any earlier partial file under that name is overwritten.
			fos = new FileOutputStream(downFile, false);
			bis= new BufferedInputStream(conn.getInputStream());
			bos = new BufferedOutputStream(fos, this.SIZE_BUFFER_TEMP);
				
			while(true){
				readLength = bis.read(tmp, 0, SIZE_BUFFER_TEMP);
				
				if(readLength == -1 || !approveDownload)		// file end
					break;

				bos.write(tmp, 0, readLength);
				totalSize += readLength;
				
				//파일 복사 진행 상황 콜백 통해 전달(바이트)
				try {
					bundle.listener.onUpdateProgress(completeCount, contentLength, totalSize);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			bundle.data.downloadStatus = 2006;
		} finally {		
			try{
				if(bos != null){ bos.flush(); bos.close();}
				if(fos != null) fos.close();
				if(bis != null) bis.close();
			}catch (IOException e){ e.printStackTrace();}
			if(conn != null) conn.disconnect();
			
			if(!approveDownload){
				bundle.data.downloadStatus = 2007;
				return 2007;
			}
			
			//정상 복사 확인: 길이를 알리지 않은 응답(chunked)은 오류 없이 끝까지 받았으면 정상
			if(bundle.data.downloadStatus == 2006 || (contentLength > -1 && contentLength != totalSize)){
				bundle.data.downloadStatus = 2006;
				return -1005;
			}
		}
		
		bundle.data.fileSize = Long.toString(totalSize);
		bundle.data.downloadStatus = 2005;
		return 0;

	}
	
	/**
	 * download file content directly from the url in bundle.data.fileName
	 * @param bundle download item
	 * @return 0 on success, otherwise a result or error code
	 * */
	private int getDirectContentData(DownloadBundle bundle){

		// data.fileName is used as the whole URL.
		if(!approveDownload){
			
			bundle.data.downloadStatus = STATUS_USER_CANCEL;
			return STATUS_USER_CANCEL;
		}
		HttpURLConnection conn = null;
			
		try{	//HttpConnection, Connect
			conn = (HttpURLConnection)new URL(bundle.data.fileName).openConnection();
			
		}catch (MalformedURLException ex){
			ex.printStackTrace();
			bundle.data.downloadStatus = STATUS_FAIL;
			return NET_ERR_MALFORMEDURL;
		}catch (IOException ioe){
			ioe.printStackTrace();
			bundle.data.downloadStatus = STATUS_FAIL;
			return NET_ERR_OPEN_CONNECTION;
		}

		
		try{
			conn.setConnectTimeout(TIME_OUT_CONNECTION);
			conn.setRequestMethod("GET");
		}catch (ProtocolException ex){
			ex.printStackTrace();
			bundle.data.downloadStatus = STATUS_FAIL;
		}
		
		
		// There is no explicit connect(); reading the length opens the connection, so any request
		// property has to be set before this line.
		long contentLength = conn.getContentLength();
		bundle.data.fileSize=Long.toString(contentLength);
		// getDownloadTotalSize sums this field, so an unknown length adds -1.
		bundle.data.totalSize = contentLength;
		bundle.data.downloadStatus = STATUS_SIZE;
		Logger.d("content length: " + contentLength);
		
		/* 다운로드 파일사이즈, 현재타입에 대한 정보 콜백 */		
		try {
			bundle.listener.onGetFileInformation(completeCount, NET_STEP_CONTENT, STATUS_SIZE,
					contentLength, -1, -1, -1);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		long totalSize = 0;	//already processed size
		File downDir = ContentFileManager.getInstance(this).makeSubDirectory(bundle.data.siteId);
		File downFile;
		int readLength;
		byte[] tmp = new byte[SIZE_BUFFER_TEMP];
		
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		try {
			// The name flag is false here, unlike the DRM paths, and the resulting path is stored
			// so the database row points at this file.
			downFile = ContentFileManager.getInstance(this).makeFile(downDir,
					ContentFileManager.getInstance(this).parseFileName(bundle.data.fileName, false));
			
			bundle.data.filePath = downFile.getPath();
			fos = new FileOutputStream(downFile, false);
			bis= new BufferedInputStream(conn.getInputStream());
			bos = new BufferedOutputStream(fos, this.SIZE_BUFFER_TEMP);
				
			while(true){
				readLength = bis.read(tmp, 0, SIZE_BUFFER_TEMP);
				
				if(readLength == -1 || !approveDownload)		// file end
					break;

				bos.write(tmp, 0, readLength);
				totalSize += readLength;
				
				//파일 복사 진행 상황 콜백 통해 전달(바이트)
				try {
					bundle.listener.onUpdateProgress(completeCount, contentLength, totalSize);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			bundle.data.downloadStatus = STATUS_FAIL;
		} finally {		
			try{
				if(bos != null){ bos.flush(); bos.close();}
				if(fos != null) fos.close();
				if(bis != null) bis.close();
			}catch (IOException e){ e.printStackTrace();}
			if(conn != null) conn.disconnect();
			
			// A cancel takes priority over the size check, so a partial file is reported as
			// user-cancelled, not as an I/O failure.
			if(!approveDownload){
				bundle.data.downloadStatus = STATUS_USER_CANCEL;
				return STATUS_USER_CANCEL;
			}
			
			//정상 복사 확인: 길이를 알리지 않은 응답(chunked)은 오류 없이 끝까지 받았으면 정상
			if(bundle.data.downloadStatus == STATUS_FAIL || (contentLength > -1 && contentLength != totalSize)){
				bundle.data.downloadStatus = STATUS_FAIL;
				return NET_ERR_IO;
			}
		}
		
		// fileSize is replaced with the bytes actually written, so a response with no reported
		// length ends with the real count rather than -1.
		bundle.data.fileSize = Long.toString(totalSize);
		bundle.data.downloadStatus = STATUS_OK;
		return RET_OK;

	}
	
	/**
	 * download file content for DRM from path + file name, sending auth headers
	 * @param bundle download item
	 * @return 0 on success, otherwise a result or error code
	 * */
	private int getRedirectContentData(String path, DownloadBundle bundle){

		if(!approveDownload){
			
			bundle.data.downloadStatus = 2007;
			return 2007;
		}
		HttpURLConnection conn = null;
			
		try{	//HttpConnection, Connect
			// No separator is added, so path must already end where fileName starts.
			conn = (HttpURLConnection)new URL(path + bundle.data.fileName).openConnection();
			
		}catch (MalformedURLException ex){
			ex.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1001;
		}catch (IOException ioe){
			ioe.printStackTrace();
			bundle.data.downloadStatus = 2006;
			return -1002;
		}

		
		try{
			conn.setConnectTimeout(TIME_OUT_CONNECTION);
			conn.setRequestMethod("GET");
			conn.setRequestProperty(HEADER_CLITENT_ID, bundle.data.siteId);
			conn.setRequestProperty(HEADER_USER_ID, bundle.data.userId);
			conn.setRequestProperty(HEADER_USER_PW, "");
			conn.setRequestProperty(HEADER_FILE_NAME, bundle.data.fileName);
			conn.setRequestProperty(HEADER_USER_KEY,bundle.data.userKey );
			conn.setRequestProperty(HEADER_ETC_INFO, bundle.data.etcInfo);
			// This is the same value downloadCertificate passes to setApplication.
			conn.setRequestProperty(HEADER_APPLICATION, getResources().getString(R.string.app_name));
			conn.setRequestProperty(HEADER_AUTH_VERSION, "1");
		}catch (ProtocolException ex){
			ex.printStackTrace();
			bundle.data.downloadStatus = 2006;
		}
		
		
		// As in getDirectContentData, this call opens the connection, so every header above must
		// be set before it.
		long contentLength = conn.getContentLength();
		bundle.data.fileSize=Long.toString(contentLength);
		bundle.data.totalSize = contentLength;
		bundle.data.downloadStatus = 2004;
		Logger.d("content length: " + contentLength);
		
		/* 다운로드 파일사이즈, 현재타입에 대한 정보 콜백 */		
		try {
			bundle.listener.onGetFileInformation(completeCount, 1003, 2004,
					contentLength, -1, -1, -1);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		long totalSize = 0;	//already processed size
		File downDir = ContentFileManager.getInstance(this).makeSubDirectory(bundle.data.siteId);
		File downFile;
		int readLength;
		byte[] tmp = new byte[SIZE_BUFFER_TEMP];
		
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		try {
			// For an item where sendCertInfo found no certificate was needed, isCert is 0 by now,
			// so the flag follows that result. filePath is not updated here and keeps the value
			// set during the certificate step.
			downFile = ContentFileManager.getInstance(this).makeFile(downDir,
					ContentFileManager.getInstance(this).parseFileName(bundle.data.fileName, bundle.data.isCert > 0));
			
			fos = new FileOutputStream(downFile, false);
			bis= new BufferedInputStream(conn.getInputStream());
			bos = new BufferedOutputStream(fos, this.SIZE_BUFFER_TEMP);
			
			while(true){
				readLength = bis.read(tmp, 0, SIZE_BUFFER_TEMP);
				
				if(readLength == -1 || !approveDownload)		// file end
					break;

				bos.write(tmp, 0, readLength);
				totalSize += readLength;
				
				//파일 복사 진행 상황 콜백 통해 전달(바이트)
				try {
					bundle.listener.onUpdateProgress(completeCount, contentLength, totalSize);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			bundle.data.downloadStatus = 2006;
		} finally {		
			try{
				if(bos != null){ bos.flush(); bos.close();}
				if(fos != null) fos.close();
				if(bis != null) bis.close();
			}catch (IOException e){ e.printStackTrace();}
			if(conn != null) conn.disconnect();
			
			// A cancel is checked before the size comparison, so a partial file returns 2007.
			if(!approveDownload){
				bundle.data.downloadStatus = 2007;
				return 2007;
			}
			
			//정상 복사 확인: 길이를 알리지 않은 응답(chunked)은 오류 없이 끝까지 받았으면 정상
			if(bundle.data.downloadStatus == 2006 || (contentLength > -1 && contentLength != totalSize)){
				bundle.data.downloadStatus = 2006;
				return -1005;
			}
		}
		
		// Records the bytes actually written, which replaces -1 when the server sent no length.
		bundle.data.fileSize = Long.toString(totalSize);
		bundle.data.downloadStatus = 2005;
		return 0;

	}
}
