package kr.ixtevio.lib.zoneplayer.gui.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import kr.ixtevio.lib.media.libs.ZoneHttpd;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.DownloadBundle;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadItemListener;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadService;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.Utils;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;
import kr.ixtevio.lib.zoneplayer.widget.DownloadDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * STATUS_*, DIALOG_*, NET_STEP_CONTENT and NOTIFICATION_ID are not declared here, so they reach
 * this class through the implemented interfaces. This fragment is also the listener for every
 * DownloadDialog it opens and for the row buttons.
 */
public class ZoneDownloadProgressBaseFragment extends Fragment implements BaseInterface, BaseDialogListener, OnClickListener, DownloadInterface, IntentDataParserListener{

	/**
	 * Bundle keys for handler messages. Each one is written by a listener or a task and read back
	 * by DownloadProgressHandler.handleMessage, so a key must match on both sides.
	 */
	private static final String KEY_MSG_STATUS = "status";
	private static final String KEY_MSG_PROGRESS = "progress";
	private static final String KEY_MSG_START = "starttime";
	private static final String KEY_MSG_END = "endtime";
	private static final String KEY_MSG_CREATE = "createtime";
	private static final String KEY_MSG_TOTAL = "totalsize";
	private static final String KEY_MSG_TOTAL_COUNT = "totalcount";
	private static final String KEY_MSG_CURRENT_COUNT = "currentcount";
	private static final String KEY_MSG_MESSAGE = "message";
	private static final String KEY_MSG_DOWNLOADBUNDLE = "downloadbundle";

	/**
	 * Message codes dispatched by DownloadProgressHandler. The arg1, arg2, obj and Bundle fields
	 * carry different values for each code.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;
	private static final int MSG_STEP_PROGRESS = 2;
	private static final int MSG_FILE_INFORMATION = 3;
	private static final int MSG_START_ZONEHTTPD = 5;
	private static final int MSG_DESTROY_ZONEHTTPD = 6;
	private static final int MSG_START_DOWNLOAD_INTENT = 7;
	private static final int MSG_CHANGE_NOTIFICATION = 8;
	private static final int MSG_END_NOTIFICATION = 9;
	private static final int MSG_ADD_DOWNLOAD_ITEM = 10;
	
	/**
	 * Delay in milliseconds for progress messages. Together with isUpdateProgress it allows only
	 * one progress message to be pending for all rows, so reports that arrive while one waits are
	 * dropped rather than queued.
	 */
	private static final int TIME_UPDATE_PROGRESS = 200;

	/**
	 * Row data indexed by service position. Insertion uses add(position, ...), so each position
	 * must be at most the current size, or ArrayList throws IndexOutOfBoundsException.
	 */
	private ArrayList<ZoneDownloadData> arrayListData = new ArrayList<ZoneDownloadData>();
	/**
	 * Kept from onCreateView so rows can be inflated later. Adding or restoring a row before the
	 * view exists therefore has no inflater to use.
	 */
	private LayoutInflater inflater;
	private LinearLayout layoutProgress;
	/**
	 * Set from the result of startZoneHttpd. Playing a file and destroying the server both check
	 * it first.
	 */
	private boolean isZoneHttpdStart;
	/**
	 * Set as soon as binding is requested, before any connection arrives. unbindService reads it
	 * to decide whether to release the binding.
	 */
	private boolean isServiceBind;
	/**
	 * True while a progress message is queued. Every DownloadItemListener shares it, and the
	 * handler clears it after drawing.
	 */
	private boolean isUpdateProgress;
	/**
	 * Null until onServiceConnected runs. Later service calls such as cancelDownload and
	 * startDownloadData use it directly.
	 */
	private IDownloadService mService;
	private DownloadDialog dialog;
	
	private View btnCancelAll;
	private Notification notification;
	private NotificationCompat.Builder notiBuilder;
	
	/**
	 * Item-level events from the service. A finished batch opens a dialog straight away, and any
	 * other change is passed to the handler.
	 */
	private IDownloadServiceCallback mCallback = new IDownloadServiceCallback.Stub() {
		
		@Override
		public void valueChanged(int index, int totalCount, int currentCount) throws RemoteException {
			
			// The service reports all items handled when totalCount equals currentCount. The
			// notification is cleared 500 ms later. A zero total shows DIALOG_DOWNLOAD_CANCEL; any
			// other total shows DIALOG_DOWNLOAD_COMPLETE.
			if (totalCount == currentCount) {
				handler.sendEmptyMessageDelayed(MSG_END_NOTIFICATION, 500);
				if (totalCount == 0)
					dialogDownloadCancel();
				else
					dialogDownloadComplete();
			} else {
				// The index goes in arg1 and both counts go in the Bundle.
				// updateChangeNotification uses the index to pick the title of the item now
				// running.
				Message message = handler.obtainMessage(MSG_CHANGE_NOTIFICATION, index, 0);
				Bundle data = new Bundle();
				data.putInt(KEY_MSG_TOTAL_COUNT, totalCount);
				data.putInt(KEY_MSG_CURRENT_COUNT, currentCount);
				message.setData(data);
				handler.sendMessageDelayed(message, 100);
			}
		}
	};

	/**
	 * Binding order matters: the callback is registered first, and only a successful registration
	 * starts the restore and intent work through MSG_START_DOWNLOAD_INTENT.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			if (service != null) {
				// IDownloadService.Stub.asInterface turns the raw binder into the AIDL proxy. A
				// null binder skips everything, so mService stays null.
				mService = IDownloadService.Stub.asInterface(service);
				
				boolean result = false;
				if (mService != null)
					try {
						result = mService.registerCallback(mCallback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				
				// A false result, or a RemoteException during registration, shows a toast and
				// starts no downloads.
				if (result) {
					handler.sendEmptyMessage(MSG_START_DOWNLOAD_INTENT);
				} else {
					Util.toaster(IMGApplication.getAppContext(), "다운로드 서비스가 정상 실행되지 않았습니다.");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			// Only the callback is unregistered here. mService keeps its old value after a
			// disconnect.
			if (mService != null)
				try {
					mService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
	};

	/**
	 * Created when the fragment is built, so the callback, the listeners and the tasks can post to
	 * it at any later point.
	 */
	private Handler handler = new DownloadProgressHandler(this);

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		// A null parent means the row's root layout parameters are not resolved against a
		// container, which is why InflateParams is suppressed.
		View rootView = inflater.inflate(R.layout.fragment_download_progress, null);
		btnCancelAll = rootView.findViewById(R.id.btn_cancel_all);
		
		btnCancelAll.setOnClickListener(this);
		// Rows are added to and looked up in this container by position, with getChildAt(i)
		// matching arrayListData.get(i).
		layoutProgress = (LinearLayout) rootView.findViewById(R.id.layout_progress);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The network alert appears only when all of these hold: not on Wi-Fi, cellular use not
		// allowed, the activity carries intent data, and no download is running. Its "continue"
		// answer (DIALOG_NETWORK_WARNING) runs the same bind and ZoneHttpd start as the else branch.
		if (!Utils.isWifi(IMGApplication.getAppContext())
				&& !ConfigurationManager.getCellularAvailable()
				&& getActivity().getIntent().getData() != null && DownloadService.getDownloadCount() == 0) {
			dialogNetworkAlert();
		} else {
			startServiceBind();
			handler.sendEmptyMessage(MSG_START_ZONEHTTPD);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The binding is released before the server is destroyed. Both steps also run when the
		// fragment's view goes away while downloads continue in the started service.
		unbindService();
		handler.sendEmptyMessage(MSG_DESTROY_ZONEHTTPD);
	}

	/**
	 * `result` is the button chosen in the dialog. Every branch except the last acts only on
	 * DIALOG_CHOICE_POSITIVE.
	 */
	@Override
	public void onDialog(int dialogId, int which, int result) {
		
		switch (dialogId) {
			case DIALOG_NETWORK_WARNING:
				if (result == DownloadDialog.DIALOG_CHOICE_POSITIVE) {
					// 계속 다운로드
					startServiceBind();
					handler.sendEmptyMessage(MSG_START_ZONEHTTPD);
				}
				break;
			case DIALOG_DOWNLOAD_CANCEL_ALL:
				if (result == DownloadDialog.DIALOG_CHOICE_POSITIVE) {
					// 전체 취소
					setCancelAll();
				}
				break;
			case DIALOG_DOWNLOAD_CANCEL_ITEM:
				if (result == DownloadDialog.DIALOG_CHOICE_POSITIVE) {
					// 다운로드 취소
					try {
						// `which` is the row position passed to DIALOG_DOWNLOAD_CANCEL_ITEM by dialogCancelItem.
						mService.cancelDownload(which);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// The row is redrawn locally right after the request, even if the remote call
					// threw.
					setCancelDownloadView(which);
				}
				break;
			case DIALOG_DOWNLOAD_COMPLETE:
			case DIALOG_DOWNLOAD_CANCEL:
				// Closing the completion or cancel dialog ends the whole activity, whichever
				// button was pressed.
				getActivity().finish();

				break;
		}
	}

	@Override
	public void onParseFail(int errCode) {
		
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {

		if (v == btnCancelAll) {
			dialogCancelAll();
		}
	}
	
	// ////////////////////////////// SERVICE START ////////////////////////////

	private void startServiceBind() {
		
		// The service is started before it is bound. A started service keeps running after
		// unbinding until it is stopped, so downloads can outlive this screen.
		IMGApplication.getAppContext().startService(new Intent(IMGApplication.getAppContext(), DownloadService.class));
		IMGApplication.getAppContext().bindService(new Intent(IMGApplication.getAppContext(), DownloadService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		isServiceBind = true;
	}

	private void unbindService() {
		
		// Takes the callback back from a delivered service, and releases the binding once one was
		// asked for, even if its connection has not arrived yet.
		if (mService != null)
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		if (mConnection != null)
			if (isServiceBind)
				IMGApplication.getAppContext().unbindService(mConnection);
		isServiceBind = false;
	}
	
	// ////////////////////////////// SERVICE END ////////////////////////////
	
	// /////////////////////////////////// INTENT DATA START ///////////////////////////////////

	private ZoneDownloadData initIntentData() {

		Intent intent = getActivity().getIntent();
		IntentDataParser dataParser = new IntentDataParser(intent, this, true);
		ZoneDownloadData dataItem = dataParser.parseZoneDownloadData();

		return dataItem;
	}
	
	/**
	 * Parses every item from the activity intent. The list may be null or empty, and
	 * InitializeListAsyncTask treats both as nothing to download.
	 */
	private ArrayList<ZoneDownloadData> initIntentDataList() {
		
		Intent intent = getActivity().getIntent();
		IntentDataParser dataParser = new IntentDataParser(intent, this, true);
		ArrayList<ZoneDownloadData> dataList = dataParser.parseZoneDownloadDataList();
		
		return dataList;
	}
	
	// /////////////////////////////////// INTENT DATA END  ///////////////////////////////////

	@SuppressLint("InflateParams")
	private synchronized boolean addDownloadItem(ZoneDownloadData data, DownloadItemListener listener, int position) {
		
		if (position < 0)
			return false;
		
		View rowView = inflater.inflate(R.layout.row_download_progress, null);
		TextView tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
		View ibCancel = rowView.findViewById(R.id.ib_cancel);
		View ibPlay = rowView.findViewById(R.id.ib_play);

		// item setting
		tvTitle.setText(data.fileTitle);
		
		// totalLength is taken as seconds. For example "90" becomes 90000 ms for
		// Util.millisToString, while a non-numeric value falls back to 0 and a blank value adds no
		// suffix.
		if (StringUtils.isNotBlank(data.totalLength)) {
			long duration = 0;
			
			try {
				duration = Long.parseLong(data.totalLength);
			} catch (NumberFormatException nfe) {
			}
			
			tvTitle.append(" [" + Util.millisToString(duration * 1000) + "]");
		}
		
		// Both buttons capture the position at creation. Later inserts before this row would shift
		// the list but not these stored indexes.
		ibCancel.setOnClickListener(new CancelDownloadClickListener(rowView, position));
		ibPlay.setOnClickListener(new PlayContentClickListener(position));

		// arrayListData item 등록
		arrayListData.add(position, data);
		// Service callbacks for this item are ignored until the row is attached here, because each
		// listener checks rowView for null.
		listener.setView(rowView);
		
		layoutProgress.addView(rowView, position);
		
		// notification
		if (position == 0) {
			startNotification(data.fileTitle);
		}
		
		return true;
	}
	
	@SuppressLint("InflateParams")
	private boolean restoreDownloadItem(ZoneDownloadData data, DownloadItemListener listener, int position) {
		
		if (position < 0)
			return false;
		
		View rowView = inflater.inflate(R.layout.row_download_progress, null);
		TextView tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
		View ibCancel = rowView.findViewById(R.id.ib_cancel);
		View ibPlay = rowView.findViewById(R.id.ib_play);

		// item setting
		tvTitle.setText(data.fileTitle);
		
		if (StringUtils.isNotBlank(data.totalLength)) {
			long duration = 0;
			
			try {
				duration = Long.parseLong(data.totalLength);
			} catch (NumberFormatException nfe) {
			}
			
			tvTitle.append(" [" + Util.millisToString(duration * 1000) + "]");
		}
		
		ibCancel.setOnClickListener(new CancelDownloadClickListener(rowView, position));
		ibPlay.setOnClickListener(new PlayContentClickListener(position));

		// arrayListData item 등록
		arrayListData.add(position, data);
		listener.setView(rowView);
		
		// Restored rows are drawn from their stored status. STATUS_CERT to STATUS_SIZE get the in-progress
		// layout and a fresh notification. STATUS_OK shows the size. STATUS_FAIL and STATUS_USER_CANCEL
		// show the failure and cancel labels.
		switch (data.downloadStatus) {
			case STATUS_CERT:
			case STATUS_NEEDLESS_CERT:
			case STATUS_SIZE:
				setContentDownloadStatus(rowView, position, data.downloadStatus, data.totalSize, data.createDate, data.startDate, data.endDate, true);
				
				startNotification(data.fileTitle);
				break;
			case STATUS_OK:
				// Bytes are shown in MB with a 1024 * 1000 divisor. For example 5,120,000 / 1024 /
				// 1000 = 5.0, shown as "5.0 MB".
				setCompleteDownloadStatus(rowView, position, data.downloadStatus, formatRateDouble(data.totalSize / 1024.0 / 1000) + " MB" , true);
				break;
			case STATUS_FAIL:
				setCompleteDownloadStatus(rowView, position, data.downloadStatus, "다운로드 실패", true);
				break;
			case STATUS_USER_CANCEL:
				setCompleteDownloadStatus(rowView, position, data.downloadStatus, "다운로드 취소", true);
				break;
		}
		
		layoutProgress.addView(rowView, position);
		
		return true;
	}
	
	// //////// 진행 상태 업데이트 START /////////

	private String formatRateDouble(double value) {
		// Locale.US keeps the decimal point a '.' whatever the device locale, and the value is
		// rounded to one decimal, for example 2.44 becomes "2.4".
		return String.format(Locale.US, "%.1f", value);
	}
	
	private void progressItemView(View v, long totalSize, long progress) {

		// The percentage is truncated, not rounded. For example 2,599,999 of 10,000,000 bytes
		// gives 25. A totalSize of 0 makes the double division NaN or Infinity, which cast to 0 or
		// Integer.MAX_VALUE.
		int percent = (int) (((double) progress / (double) totalSize) * 100);
		
		TextView tvProgress = (TextView) v.findViewById(R.id.tv_progress);
		TextView tvRate = (TextView) v.findViewById(R.id.tv_rate);
		
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.pb_progress);
		
		// Produces text such as "2.5 MB/9.8 MB", which is used for both the row and the
		// notification.
		String currSize = formatRateDouble(progress / 1024.0 / 1000) + " MB/" +  formatRateDouble(totalSize / 1024.0 / 1000) + " MB";

		tvProgress.setText(currSize);
		tvRate.setText(percent + "%");
		pb.setProgress(percent);
		
		// Progress from any row updates the one shared notification.
		updateProgressNotification(currSize, percent);
	}

	/**
	 * Applies a step or status report to a row. It goes through setCompleteDownloadStatus, which
	 * also writes the new status into arrayListData.
	 */
	private void stepItemView(View v, int position, int downloadProgress, int downloadStatus, String downloadErrMessage) {
		
		// A downloadProgress of NET_STEP_CONTENT treats STATUS_OK, STATUS_FAIL and STATUS_USER_CANCEL as
		// final states. Any other step value only reacts to STATUS_FAIL and STATUS_USER_CANCEL.
		if (downloadProgress == NET_STEP_CONTENT) {
			if (downloadStatus == STATUS_OK) {
				// The size shown on completion comes from the stored data for the row, not from
				// the message.
				setCompleteDownloadStatus(v, position, downloadStatus, formatRateDouble(arrayListData.get(position).totalSize / 1024.0 / 1000) + " MB", false);
			} else if (downloadStatus == STATUS_USER_CANCEL) {
				setCompleteDownloadStatus(v, position, downloadStatus, "다운로드 취소", false);
			} else if (downloadStatus == STATUS_FAIL) {
				setCompleteDownloadStatus(v, position, downloadStatus, "다운로드 실패", false);
			}
		} else {
			if (downloadStatus == STATUS_FAIL) {
				// On a failure before the content step, the service's own error message is shown
				// instead of the fixed failure label.
				setCompleteDownloadStatus(v, position, downloadStatus, downloadErrMessage, false);
				
				// 목록에 저장되어있는 정보 변경
				arrayListData.get(position).downloadStatus = downloadStatus;
			} else if (downloadStatus == STATUS_USER_CANCEL) {
				setCompleteDownloadStatus(v, position, downloadStatus, "다운로드 취소", false);
				
				// 목록에 저장되어있는 정보 변경
				arrayListData.get(position).downloadStatus = downloadStatus;
			}
		}
	}
	
	// //////// 진행 상태 업데이트 END /////////
	
	private void setFileInfo(View v, int position, int downloadStatus, long totalSize, long createTime, long startTime, long endTime) {
		
		switch (downloadStatus) {
			case STATUS_CERT:
			case STATUS_NEEDLESS_CERT:
				setContentDownloadStatus(v, position, downloadStatus, totalSize, createTime, startTime, endTime, false);
				break;
			case STATUS_SIZE:
				// Dates are passed as -1 because the STATUS_SIZE branch reads them only when restoring,
				// and this path never restores.
				setContentDownloadStatus(v, position, STATUS_SIZE, totalSize, -1, -1, -1, false);
				break;
		}
	}
	
	// //////// ZoneHttpd START /////////

	private boolean startZoneHttpd() {
		
		boolean result = true;
		// Debug output is switched on every time the server is created.
		ZoneHttpd.setDebug(true);
		int err = ZoneHttpd.create(IMGApplication.getAppContext());
		// A non-zero return code means creation failed. The code is shown in a toast and false is
		// returned, which the handler stores in isZoneHttpdStart.
		if (err != 0) {
			Util.toaster(IMGApplication.getAppContext(), "ZoneHttpd 시작 오류: " + err);
			result = false;
		}
		
		return result;
	}

	private String getZoneHttpdContentUrl(String filePath) {

		String url = null;
		if (isZoneHttpdStart) {
			url = ZoneHttpd.getURI("file://" + filePath);
		} else {
			Util.toaster(IMGApplication.getAppContext(), "ZoneHttpd 시작되지 않음");
		}

		return url;
	}

	private void destoryZoneHttpd() {
		// Destroys the server only if creation had succeeded. isZoneHttpdStart itself is left
		// unchanged here.
		if (isZoneHttpdStart) ZoneHttpd.destroy();
	}

	// //////// ZoneHttpd END /////////
	
	// restore data 실행
	private void restoreDownloadBundleList() {
		
		if (mService != null) {
			
			ArrayList<DownloadBundle> data = null;
			try {
				data = (ArrayList<DownloadBundle>) mService.getDownloadBundleList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			Logger.d("existing download bundle: " + data.size());
			
			if (data.size() > 0) {
				int index = 0;
				for (DownloadBundle bundle : data) {
					ZoneDownloadData downloadData = bundle.data;
					DownloadItemListener listener = (DownloadItemListener) bundle.listener;
					
					restoreDownloadItem(downloadData, listener, index++);
				}
			}
		}
	}
	
	// intent data 실행
	private void startDownloadIntent() {
		Intent intent = getActivity().getIntent();
		
		if (intent != null) {
			if (intent.getData() != null) {
				new InitializeListAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	// ZonePlayer URI 생성
	private String convertZonePlayerData(ZoneDownloadData downloadData, String ourUrl) {

		String format = "zoneplayer://player?SiteID=%s&UserID=%s&PID=LocalPlay&ReqVersion=&LMSURL=%s&LMSReqTime=%s&AuthURL=%s&AuthReqTime=%s&VODURL=%s&VODTitle=%s&PlayCurTime=%s&BookmarkList=%s";

		return String.format(format, Uri.encode(downloadData.siteId), Uri.encode(downloadData.userId),
				Uri.encode(downloadData.lmsUrl), Uri.encode(downloadData.lmsReqTime),
				Uri.encode(downloadData.authUrl), Uri.encode(downloadData.authReqTime), Uri.encode(ourUrl),
				Uri.encode(downloadData.fileTitle), Uri.encode(downloadData.playCurTime),
				Uri.encode(getBookmarkString(downloadData.arrayListBookmark), ","));
	}

	/**
	 * Joins the bookmarks with commas and no trailing separator, for example [a, b, c] becomes
	 * "a,b,c" and an empty list becomes "".
	 */
	private String getBookmarkString(ArrayList<String> arrayList) {

		StringBuffer sb = new StringBuffer();

		for (Iterator<String> it = arrayList.iterator(); it.hasNext();) {
			sb.append(it.next());

			if (it.hasNext()) {
				sb.append(",");
			}
		}

		return sb.toString();
	}
	
	// content 실행
	private void playContent(int position) {

		Intent intent = null;
		ZoneDownloadData downloadData = arrayListData.get(position);
		
		String ourUrl = getZoneHttpdContentUrl(downloadData.filePath);
		if (ourUrl == null)
			return;	// the local server did not start, as the toast says
		String playerUri = convertZonePlayerData(downloadData, ourUrl);

		try {
			intent = Intent.parseUri(playerUri, Intent.URI_INTENT_SCHEME);

			// The BROWSABLE category and the browser application id extra make the intent look
			// like one sent from a browser link.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Package 정보 추가
			intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());

			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			Uri uri = Uri.parse(getResources().getString(R.string.url_playstore) + getActivity().getPackageName());
			Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(storeIntent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	// 일시 문자열 출력
	private String getFormatDateTime(long seconds) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(seconds * 1000);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		return String.format("%04d.%02d.%02d %02d:%02d:%02d", year, month + 1, day, hour, min, sec);
	}

	// 날짜 문자열 출력
	private String getFormatDate(long seconds) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(seconds * 1000);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return String.format("%04d.%02d.%02d", year, month + 1, day);
	}

	// ////////// 다운로드 취소 START /////////////

	private void setCancelDownloadView(int position) {

		View ibCancel = layoutProgress.getChildAt(position).findViewById(R.id.ib_cancel);
		ibCancel.setVisibility(View.GONE);

		View detailLayout = layoutProgress.getChildAt(position).findViewById(R.id.layout_download_detail);
		detailLayout.setVisibility(View.GONE);

		View completeLayout = layoutProgress.getChildAt(position).findViewById(R.id.layout_download_complete);
		completeLayout.setVisibility(View.VISIBLE);

		TextView tvSize = (TextView) layoutProgress.getChildAt(position).findViewById(R.id.tv_size);
		tvSize.setText("다운로드 취소");

		View ibPlay = layoutProgress.getChildAt(position).findViewById(R.id.ib_play);
		ibPlay.setVisibility(View.GONE);

		arrayListData.get(position).downloadStatus = STATUS_USER_CANCEL;
	}

	/**
	 * Switches a row from the progress layout to the complete layout, and keeps the play button
	 * only for STATUS_OK. On restore it fills the dates from arrayListData; otherwise it records
	 * the new status there.
	 */
	private void setCompleteDownloadStatus(View v, int position, int status, String message, boolean isRestore) {

		// ib_cancel 숨김
		View ibCancel = v.findViewById(R.id.ib_cancel);
		ibCancel.setVisibility(View.GONE);

		// layout_download_detail 숨김
		View detailLayout = v.findViewById(R.id.layout_download_detail);
		detailLayout.setVisibility(View.GONE);

		// layout_download_complete 활성
		View completeLayout = v.findViewById(R.id.layout_download_complete);
		completeLayout.setVisibility(View.VISIBLE);

		// tv_size text change
		TextView tvSize = (TextView) v.findViewById(R.id.tv_size);
		tvSize.setText(message);

		// ib_play load. 다운로드 완료가 아닐때 지움
		if (status != STATUS_OK) {
			View ibPlay = v.findViewById(R.id.ib_play);
			ibPlay.setVisibility(View.GONE);
		}
		
		if (isRestore) {
			TextView tvCreateTime = (TextView) v.findViewById(R.id.tv_create_time);
			TextView tvFileInfo = (TextView) v.findViewById(R.id.tv_file_info);
			
			// An isCert above 0 shows a start - end usage period, and anything else shows the
			// no-limit label, the same rule setContentDownloadStatus uses for STATUS_SIZE.
			if (arrayListData.get(position).isCert > 0) {
				tvCreateTime.append(getFormatDate(arrayListData.get(position).createDate));
				tvFileInfo.append(getFormatDate(arrayListData.get(position).startDate) + " - " + getFormatDate(arrayListData.get(position).endDate));
			} else {
				tvCreateTime.append(getFormatDate(arrayListData.get(position).createDate));
				tvFileInfo.append("제한없음");
			}
		} else {
			// 목록에 저장되어있는 정보 변경
			arrayListData.get(position).downloadStatus = status;
		}
	}

	// //////// 다운로드 취소 END /////////////

	private void setContentDownloadStatus(View v, int position, int downloadStatus, long totalSize, long createTime,
			long startTime, long endTime, boolean isRestore) {
		
		TextView tvCreateTime = (TextView) v.findViewById(R.id.tv_create_time);
		TextView tvFileInfo = (TextView) v.findViewById(R.id.tv_file_info);
		
		switch (downloadStatus) {
			case STATUS_CERT: // 사용 기간 표시
				tvCreateTime.append(getFormatDate(createTime));
				tvFileInfo.append(getFormatDate(startTime) + " - " + getFormatDate(endTime));
				break;
			case STATUS_NEEDLESS_CERT: // 기간 제한 없음
				tvCreateTime.append(getFormatDate(createTime));
				tvFileInfo.append("제한없음");
				break;
			case STATUS_SIZE:
				if (isRestore) {
					if (arrayListData.get(position).isCert > 0) {
						tvCreateTime.append(getFormatDate(createTime));
						tvFileInfo.append(getFormatDate(startTime) + " - " + getFormatDate(endTime));
					} else {
						tvCreateTime.append(getFormatDate(createTime));
						tvFileInfo.append("제한없음");
					}
				}
				
				tvCreateTime.append(" / " + formatRateDouble(totalSize / 1024.0 / 1000) + " MB");
				
				ProgressBar pb = (ProgressBar) v.findViewById(R.id.pb_progress);
				pb.setIndeterminate(false);
				break;
		}
	}

	// //////// 전체 다운로드 취소 START /////////////
	
	private void setCancelAll() {

		try {
			mService.cancelAllDownload();
		} catch (RemoteException re) {
			re.printStackTrace();
		}

		for (int i = 0; i < arrayListData.size(); i++) {
			if (arrayListData.get(i).downloadStatus == 0) {
				
				setCompleteDownloadStatus(layoutProgress.getChildAt(i), i, STATUS_USER_CANCEL, "다운로드 취소", false);
			}
		}
	}

	// //////// 전체 다운로드 취소 END /////////////

	// //////// NOTIFICATION START /////////////

	private void startNotification(String fileName) {
		
		// Clearing the flag lets updateProgressNotification draw again after an earlier close.
		CancelNotificationReceiver.isCancelNotification = false;
		
		NotificationManager nMgr = (NotificationManager) IMGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(getActivity(), getActivity().getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent closeIntent = new Intent("intent.action.kr.ixtevio.lib.zoneplayer.ReleaseNotificationReceiver");
		PendingIntent closePendingIntent = PendingIntent.getBroadcast(getActivity(), 0, closeIntent, 0);
		
		RemoteViews notiProgressView = new RemoteViews(getActivity().getPackageName(), R.layout.layout_notification_progress);
		notiProgressView.setTextViewText(R.id.tv_title, fileName);
		notiProgressView.setTextViewText(R.id.tv_size, "");
		notiProgressView.setTextViewText(R.id.tv_percent, "0%");
		notiProgressView.setProgressBar(R.id.pb_download_item, 100, 0, true);
		notiProgressView.setOnClickPendingIntent(R.id.btn_close, closePendingIntent);
		
		
		notiBuilder = new NotificationCompat.Builder(getActivity());
		notiBuilder.setOngoing(true)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(contentIntent)
			.setTicker("다운로드중...");
		
		
		notification = notiBuilder.build();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// The custom RemoteViews replaces the builder's content view on the built notification,
		// and later updates change this same object in place.
		notification.contentView = notiProgressView;
		
		// Start, update and reset all use NOTIFICATION_ID, so they replace or cancel one shared
		// notification. Change it everywhere or nowhere.
		nMgr.notify(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Shows the item at `index` as the one now running, with the bar reset to 0% and
	 * indeterminate. An index outside arrayListData, or no notification yet, only logs.
	 */
	private void updateChangeNotification(int index, int totalCount, int currentCount) {
		
		NotificationManager nMgr = (NotificationManager) IMGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		if ((nMgr == null) || (notification == null)) {Logger.d("(nMgr == null) && (notification == null)"); return;}
		if (index < arrayListData.size()) {
			notification.contentView.setTextViewText(R.id.tv_title, arrayListData.get(index).fileTitle);
			notification.contentView.setTextViewText(R.id.tv_size, "");
			notification.contentView.setTextViewText(R.id.tv_percent, "0%");
			notification.contentView.setProgressBar(R.id.pb_download_item, 100, 0, true);
			
			nMgr.notify(NOTIFICATION_ID, notification);
		} else {Logger.d("index < arrayListData.size()"); return;}
	}
	
	
	private void updateProgressNotification(String size, int percent) {

		// After the close button sets the flag, progress no longer re-posts the notification until
		// startNotification or resetNotification clears it.
		if (CancelNotificationReceiver.isCancelNotification) return;
		
		NotificationManager nMgr = (NotificationManager) IMGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if ((nMgr == null) || (notification == null)) return;

		notification.contentView.setTextViewText(R.id.tv_size, size);
		notification.contentView.setTextViewText(R.id.tv_percent, percent + "%");
		notification.contentView.setProgressBar(R.id.pb_download_item, 100, percent, false);
		nMgr.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Clears the close flag and removes the shared notification. It is reached through the delayed
	 * MSG_END_NOTIFICATION.
	 */
	private void resetNotification() {
		CancelNotificationReceiver.isCancelNotification = false;
		NotificationManager nMgr = (NotificationManager) IMGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(NOTIFICATION_ID);
	}

	// //////// NOTIFICATION END /////////////

	// /////////////// DIALOG START ///////////////

	// 전체 다운로드 취소
	private void dialogCancelAll() {

		// Every dialog uses the tag "ZONEPLAYER_DIALOG", and the `dialog` field holds only the
		// most recent one.
		dialog = DownloadDialog.getInstance(DIALOG_DOWNLOAD_CANCEL_ALL, this);
		dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
	}

	// 항목 다운로드 취소
	private void dialogCancelItem(int position) {

		// The row position is passed into the dialog and returns as `which` in onDialog.
		dialog = DownloadDialog.getInstance(DIALOG_DOWNLOAD_CANCEL_ITEM, position, arrayListData.get(position).fileTitle, this);
		dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
	}

	// 다운로드 완료
	private void dialogDownloadComplete() {

		// The dialog is added with commitAllowingStateLoss, so it can still be shown when the
		// callback arrives after the activity has saved its state, where show() would throw.
		if (getActivity() != null) {
			dialog = DownloadDialog.getInstance(DIALOG_DOWNLOAD_COMPLETE, this);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(dialog, "ZONEPLAYER_DIALOG");
			transaction.commitAllowingStateLoss();
		}
	}

	// 다운로드 실패, 다운로드 취소
	private void dialogDownloadCancel() {

		if (getActivity() != null) {
			dialog = DownloadDialog.getInstance(DIALOG_DOWNLOAD_CANCEL, this);
			dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
		}
	}

	// 네트워크 알림 dialog
	private void dialogNetworkAlert() {

		if (getActivity() != null) {
			dialog = DownloadDialog.getInstance(DIALOG_NETWORK_WARNING, this);
			dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
		}
	}

	// /////////////// DIALOG END ///////////////

	// Async Task
	private class InitializeAsyncTask extends AsyncTask<Void, Void, DownloadTaskBundle> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected DownloadTaskBundle doInBackground(Void... params) {

			DownloadTaskBundle bundleItem = null;
			
			int position = -1;
			
			ZoneDownloadData data = initIntentData();

			if (data != null) {
				DownloadItemListener listener = new DownloadItemListener();
				try {
					position = mService.startDownloadData(data, listener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// A position of -1 means the service did not accept the item, so no bundle is
				// built.
				if ((data != null) && (position > -1)) {
					bundleItem = new DownloadTaskBundle(data, listener, position);
				}
			}
			
			return bundleItem;
		}

		@Override
		protected void onPostExecute(DownloadTaskBundle result) {

			super.onPostExecute(result);
			
			if (result != null) {
				if (!addDownloadItem(result.data, result.listener, result.index)) {
					Logger.d("추가 오류[index]: " + result.index);
				}
			} else {
				Util.toaster(getActivity(), R.string.toast_message_no_download);
			}
		}
	}
	
	/**
	 * Starts every intent item in turn and posts each accepted one to the handler as
	 * MSG_ADD_DOWNLOAD_ITEM. Rows are therefore added on the handler, not on this worker thread.
	 */
	private class InitializeListAsyncTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			int position = -1;
			
			ArrayList<ZoneDownloadData> downloadDataList = initIntentDataList();
			
			if ((downloadDataList != null) && (downloadDataList.size() > 0)) {
				
				for (ZoneDownloadData downloadData : downloadDataList) {
					DownloadItemListener listener = new DownloadItemListener();
					
					try {
						position = mService.startDownloadData(downloadData, listener);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
					if ((downloadData != null) && (position > -1)) {
						DownloadTaskBundle bundleItem = new DownloadTaskBundle(downloadData, listener, position);
						
						// handler add
						Message message = handler.obtainMessage(MSG_ADD_DOWNLOAD_ITEM);
						Bundle data = new Bundle();
						data.putSerializable(KEY_MSG_DOWNLOADBUNDLE, bundleItem);
						message.setData(data);
						handler.sendMessage(message);
						try {
							// The 300 ms pause spaces out successive service starts and row
							// messages.
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Returns the number of parsed items, not accepted ones. For example, 3 parsed
				// with 1 refused still returns 3, so no toast is shown.
				return downloadDataList.size();
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			
			// The toast is shown only when nothing was parsed at all.
			if (result.intValue() < 1) {
				Util.toaster(getActivity(), R.string.toast_message_no_download);
			}
		}
	}
	
	// Listener
	private class DownloadItemListener implements IDownloadItemListener {

		private View rowView;

		public void setView(View view) {
			rowView = view;
		}

		@Override
		public void onUpdateProgress(int position, long totalSize, long progress) throws RemoteException {

			// A report is dropped while another progress message is still queued for any row. The
			// flag is set here and cleared in the handler.
			if ((rowView != null) && !isUpdateProgress) {
				isUpdateProgress = true;

				Message message = handler.obtainMessage(MSG_UPDATE_PROGRESS, position, 0, rowView);
				Bundle data = new Bundle();
				data.putLong(KEY_MSG_TOTAL, totalSize);
				data.putLong(KEY_MSG_PROGRESS, progress);
				message.setData(data);
				handler.sendMessageDelayed(message, TIME_UPDATE_PROGRESS);
			}
		}

		@Override
		public void onNotifyStatus(int position, int downloadProgress, int downloadStatus, String downloadErrMessage) throws RemoteException {

			if (rowView != null) {
				// arg1 carries the position and arg2 the download step, which stepItemView
				// receives as downloadProgress.
				Message message = handler.obtainMessage(MSG_STEP_PROGRESS, position, downloadProgress, rowView);
				Bundle data = new Bundle();
				data.putInt(KEY_MSG_STATUS, downloadStatus);
				data.putString(KEY_MSG_MESSAGE, downloadErrMessage);
				message.setData(data);
				handler.sendMessage(message);
			}
		}

		@Override
		public void onGetFileInformation(int position, int downloadProgress, int downloadStatus, long totalSize, long createTime,
				long startTime, long endTime) throws RemoteException {

			if (rowView != null) {
				// Here arg2 carries downloadStatus, and the downloadProgress argument is not
				// forwarded.
				Message message = handler.obtainMessage(MSG_FILE_INFORMATION, position, downloadStatus, rowView);
				Bundle data = new Bundle();
				data.putLong(KEY_MSG_TOTAL, totalSize);
				data.putLong(KEY_MSG_CREATE, createTime);
				data.putLong(KEY_MSG_START, startTime);
				data.putLong(KEY_MSG_END, endTime);
				message.setData(data);
				handler.sendMessage(message);
			}
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	// Listener
	private class PlayContentClickListener implements OnClickListener {

		private int index;

		public PlayContentClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			
			playContent(index);
		}
	}

	// Listener
	private class CancelDownloadClickListener implements OnClickListener {

		private int index;

		public CancelDownloadClickListener(View v, int index) {

			this.index = index;
		}

		@Override
		public void onClick(View v) {

			dialogCancelItem(index);
		}
	}

	// Handler
	private static class DownloadProgressHandler extends WeakHandler<ZoneDownloadProgressBaseFragment> {

		public DownloadProgressHandler(ZoneDownloadProgressBaseFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			
			ZoneDownloadProgressBaseFragment out = getOwner();
			
			switch (msg.what) {
				case MSG_UPDATE_PROGRESS:
					out.progressItemView((View) msg.obj, msg.getData().getLong(KEY_MSG_TOTAL), msg.getData().getLong(KEY_MSG_PROGRESS));
					// The flag is cleared only after drawing, so the next progress report can
					// queue a new message.
					out.isUpdateProgress = false;
					break;
				case MSG_STEP_PROGRESS:
					out.stepItemView((View) msg.obj, msg.arg1, msg.arg2, msg.getData().getInt(KEY_MSG_STATUS),
							msg.getData().getString(KEY_MSG_MESSAGE));
					break;
				case MSG_FILE_INFORMATION:
					out.setFileInfo((View) msg.obj, msg.arg1, msg.arg2, msg.getData().getLong(KEY_MSG_TOTAL), 
							msg.getData().getLong(KEY_MSG_CREATE), msg.getData().getLong(KEY_MSG_START), msg.getData().getLong(KEY_MSG_END));
					break;
				case MSG_START_ZONEHTTPD:
					out.isZoneHttpdStart = out.startZoneHttpd();
					break;
				case MSG_DESTROY_ZONEHTTPD:
					out.destoryZoneHttpd();
					break;
				case MSG_START_DOWNLOAD_INTENT:
					// Stored rows are drawn before the intent task starts, so the existing items
					// are in the list before new ones are added.
					out.restoreDownloadBundleList(); // restore data. status 로 구분
					out.startDownloadIntent(); // intent download 
					break;
				case MSG_CHANGE_NOTIFICATION:
					out.updateChangeNotification(msg.arg1, msg.getData().getInt(KEY_MSG_TOTAL_COUNT), msg.getData().getInt(KEY_MSG_CURRENT_COUNT));
					break;
				case MSG_END_NOTIFICATION:
					if (out != null) out.resetNotification();
					break;
				case MSG_ADD_DOWNLOAD_ITEM:
					// The bundle arrives through the Message Bundle under KEY_MSG_DOWNLOADBUNDLE
					// and is added at the position the service returned.
					DownloadTaskBundle bundle = (DownloadTaskBundle) msg.getData().get(KEY_MSG_DOWNLOADBUNDLE);
					out.addDownloadItem(bundle.data, bundle.listener, bundle.index);
					break;
			}
		}
	}
	
	/**
	 * Carries one started item's data, its listener and its service position from a task to the UI
	 * side. It is Serializable so it can be stored with putSerializable.
	 */
	private class DownloadTaskBundle implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public ZoneDownloadData data;
		public DownloadItemListener listener;
		public int index;
		public DownloadTaskBundle(ZoneDownloadData data, DownloadItemListener listener, int index) {
			this.data = data;
			this.listener = listener;
			this.index = index;
		}
		@Override
		public String toString() {
			return data.toString() + ", " + listener.toString() + ", " + index;
		}
	}
}
