package kr.ixtevio.lib.zoneplayer.gui.download;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import kr.ixtevio.lib.media.libs.CertificateInfo;
import kr.ixtevio.lib.media.libs.LibCertificate;
import kr.ixtevio.lib.media.libs.ZoneHttpd;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.Util;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.util.BitmapCache;
import kr.ixtevio.lib.zoneplayer.util.Thumbnailer;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;
import kr.ixtevio.lib.zoneplayer.widget.DownloadDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog results come back through onDialog with the dialog id and row position, and onClick
 * handles only the discard-all button.
 */
public class ZoneDownloadBaseFragment extends Fragment implements BaseInterface, BaseDialogListener, View.OnClickListener {
	private ContentDatabase contentDatabase;
	private ListView lvDownloadList;
	/**
	 * Rows from the last updateList. Dialog positions index into this list, so it has to stay in
	 * the same order as the adapter.
	 */
	private ArrayList<ZoneDownloadData> arrayListData;
	private View ibDiscardAll;
	/**
	 * Set only when the handler runs the start message. While it is false, getZoneHttpdContentUrl
	 * returns null and destoryZoneHttpd does nothing.
	 */
	private boolean isZoneHttpdStart;
	
	private DownloadDialog dialog;
	private BitmapCache mCache;
    private Thumbnailer mThumbnailer;
    
    private DownloadListItemAdapter listItemAdapter;
    private SwingLeftInAnimationAdapter swingLeftAnimationAdapter;
    
    /**
     * A Handler built without a Looper uses the constructing thread's looper, so every message
     * below runs on that thread, one at a time.
     */
    private Handler handler = new DownloadBaseHandler(this);
    
    // Thumbnail, caching, etc
    protected final CyclicBarrier mBarrier = new CyclicBarrier(2);
    /**
     * A single slot. A second setItemToUpdate before UPDATE_ITEM runs overwrites it, so updateItem
     * only sees the latest item.
     */
    private ZoneDownloadData mItemToUpdate;
    
    /**
     * Message codes dispatched by DownloadBaseHandler.handleMessage.
     */
    private final static int MSG_START_ZONEHTTPD = 5;
	private final static int MSG_DESTROY_ZONEHTTPD = 6;
	private final static int UPDATE_ITEM = 7;
	
	public ZoneDownloadBaseFragment() {
		this.contentDatabase = ContentDatabase.getInstance(IMGApplication.getAppContext());	// no activity yet in the constructor
		// Shared bitmap cache consulted by updateList before queuing thumbnail jobs.
		this.mCache = BitmapCache.getInstance();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// The thumbnailer exists only when an activity is attached, which is why every later
			// use is null-checked.
			mThumbnailer = new Thumbnailer(activity, activity.getWindowManager().getDefaultDisplay());
		}
		
		// Rows are inflated with the application context. The swing adapter wraps this adapter so
		// rows slide in from the left.
		listItemAdapter = new DownloadListItemAdapter(getActivity().getApplicationContext());
		swingLeftAnimationAdapter = new SwingLeftInAnimationAdapter(listItemAdapter);
    }
	
	@SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zonedownload, null);
		
		ibDiscardAll = view.findViewById(R.id.ib_dicard_all);
		ibDiscardAll.setOnClickListener(this);
		
		lvDownloadList = (ListView) view.findViewById(R.id.lv_download_box);
		swingLeftAnimationAdapter.setAbsListView(lvDownloadList);
		// Each row's slide-in lasts 3000 ms.
		swingLeftAnimationAdapter.setAnimationDurationMillis(3000);
		lvDownloadList.setAdapter(swingLeftAnimationAdapter);
        
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Posting defers the start to a later turn of the handler's queue. The handler stores the
		// result in isZoneHttpdStart.
		handler.sendEmptyMessage(MSG_START_ZONEHTTPD);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mThumbnailer != null) {
            mThumbnailer.stop();
        }
		// The stopped worker waits on the barrier no more, so an update it posted last is dropped
		// instead of leaving updateItem() waiting for good. Its thumbnail is in the cache already.
		handler.removeMessages(UPDATE_ITEM);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        if (listItemAdapter != null) listItemAdapter.notifyDataSetChanged();
        // Reloads from the database on every resume, and only then starts the thumbnailer, so it
        // works on the freshly queued jobs.
        updateList();
        if (mThumbnailer != null) {
            mThumbnailer.start(this);
        }
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Posted rather than called, so the shutdown runs after the view is gone. It stops the
		// server only if its start succeeded.
		handler.sendEmptyMessage(MSG_DESTROY_ZONEHTTPD);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mThumbnailer != null) {
            mThumbnailer.clearJobs();
        }
		// Releases any thread still blocked at the barrier after the fragment is destroyed.
		mBarrier.reset();
		listItemAdapter.clear();
	}
	
	@Override
	public void onDialog(int id, int position, int result) {
		switch (id) {
		case DIALOG_DOWNLOAD_REMOVE_ITEM:
			// Deletion runs on the shared thread pool, off the UI thread.
			new DiscardItemAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrayListData.get(position));
			break;
		case DIALOG_DOWNLOAD_REMOVE_ALL:
			new DiscardAllAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		} 
	}
	
	@Override
	public void onClick(View v) {
		if (v == ibDiscardAll) {
			dialogRemoveAll();
		}
	}
	
	
	/**
	 * Animates a row's detail view by writing its layout height on every frame.
	 */
	private static class ExpandCollapseHelper {
        public static void animateCollapsing(final View view) {
            final int origHeight = view.getHeight();

            ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hidden only after the height reaches 0, so the collapse stays visible until
                    // it ends.
                    view.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        public static void animateExpanding(final View view, final AbsListView listView) {
            view.setVisibility(View.VISIBLE);

            final View parent = (View) view.getParent();

            // The width is capped at the parent's inner width, and the height is left unspecified,
            // so getMeasuredHeight gives the detail's full natural height.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth()
                    - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.AT_MOST);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);

            // For example, a measured height of 240 animates the height from 0 to 240.
            ValueAnimator animator = createHeightAnimator(view, 0, view.getMeasuredHeight());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            	
            	// These are captured once when the listener is created: the row that is the list's
            	// direct child, the list's height and its bottom padding.
            	final View v = findDirectChild(view, listView);
            	final int listViewHeight = listView.getHeight();
                final int listViewBottomPadding = listView.getPaddingBottom();
                
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                	int bottom = v.getBottom();
                    if (bottom > listViewHeight) {
                        // if the view is growing, animate the bottom edge to stay aligned with the list view's bottom edge
                        int top = v.getTop();
                        if (top > 0) {
                            // Example: list height 800, bottom padding 16, row bottom 900, top 300
                            // gives a scroll of min(116, 300) = 116 px. The cap at top keeps the
                            // row's top from scrolling above the list.
                            listView.smoothScrollBy(Math.min(bottom - listViewHeight + listViewBottomPadding, top), 0);
                        }
                    }
                }
            });
            animator.start();
        }
        
        /**
         * Climbs parents until it reaches the list's direct child. The view must be a descendant
         * of listView.
         */
        private static View findDirectChild(View v, AbsListView listView) {
            View result = v;
            View parent = (View) result.getParent();
            while (parent != listView) {
                result = parent;
                parent = (View) result.getParent();
            }
            return result;
        }

        private static ValueAnimator createHeightAnimator(final View view, int start, int end) {
        	ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // setLayoutParams requests a new layout, so each frame's height takes effect.
                    int value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = value;
                    view.setLayoutParams(layoutParams);
                }
            });
            return animator;
        }
	}
	
	/**
	 * Holds the detail view of one row. getView creates a new listener each time a row is bound.
	 */
	private class DetailButtonClickListener implements View.OnClickListener {
		private View viewDetail;
		
		public DetailButtonClickListener(View _detail) {
			viewDetail = _detail;
		}
		
		@Override
		public void onClick(View v) {
			if (viewDetail != null) {
				toggle(viewDetail);
			}
		}
	}
	
	private void toggle(View view) {
		// Only VISIBLE counts as shown, so a GONE or INVISIBLE detail is expanded.
		boolean isVisible = (view.getVisibility() == View.VISIBLE);
        if (isVisible) {
            ExpandCollapseHelper.animateCollapsing(view);
        } else {
            ExpandCollapseHelper.animateExpanding(view, lvDownloadList);
        }
	}
	
	private static class DownloadBaseHandler extends WeakHandler<ZoneDownloadBaseFragment> {
		public DownloadBaseHandler(ZoneDownloadBaseFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			final ZoneDownloadBaseFragment owner = getOwner();
			switch (msg.what) {
			case MSG_START_ZONEHTTPD:
				owner.isZoneHttpdStart = owner.startZoneHttpd();
				break;
				
			case MSG_DESTROY_ZONEHTTPD:
				owner.destoryZoneHttpd();
				break;
				
			case UPDATE_ITEM:
				owner.updateItem();
				break;
				
			default:	
				break;
			}
		}
	}
	
	private boolean startZoneHttpd() {
		// ZoneHttpd 시작시 오류가 발생하였을 경우
		
		boolean result;
		// A result of 0 means success. Any other code is shown in a toast and makes this method
		// return false.
		int res = ZoneHttpd.create(getActivity().getApplicationContext());
		if (res == 0) {
			result = true;
		} else {
			result = false;
			Util.toaster(getActivity(), "ZoneHttpd 시작 오류: " + res);
		}
		return result;
	}

	private String getZoneHttpdContentUrl(String path) {
		String url = null;
		if (isZoneHttpdStart) {
			url = "file://" + path;
			url = ZoneHttpd.getURI(url);
		}
		return url;
	}

	private void destoryZoneHttpd() {
		if (isZoneHttpdStart) {
			ZoneHttpd.destroy();
		}
	}

	/**
	 * Midnight of today in the default time zone: at 14:35:12.345 it returns that day's
	 * 00:00:00.000, in milliseconds.
	 */
	private long getTodayZeroHour() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		cal.set(year, mon, day, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@SuppressWarnings("unused")
	private String getFormatDateTime(long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date * 1000);

		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		return String.format("%04d.%02d.%02d %02d:%02d:%02d", year, mon + 1, day, hour, min, sec);
	}
	
	@SuppressWarnings("unused")
	private Date fakeSetDate(int year, int month, int date, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, date, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	@SuppressWarnings("unused")
	private Date getDateAddMonth(int addMonth) {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MONTH, addMonth);
		return cal.getTime();
	}

	@SuppressWarnings("unused")
	private Date getDateAddDay(int addDay) {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, addDay);
		return cal.getTime();
	}

	/**
	 * date is in seconds. Calendar months start at 0, so MONTH 2 prints as "03".
	 */
	private String getFormatDate(long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date * 1000);

		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return String.format("%04d.%02d.%02d", year, mon + 1, day);
	}

	private String formatRateDouble(double size) {
		// Locale.US always uses a dot separator. For example, 12.34 becomes "12.3".
		return String.format(Locale.US, "%.1f", size);
	}

	private String convertZonePlayerData(ZoneDownloadData vData, String zoneHttpUrl) {
		// The ten %s placeholders are filled in argument order below, so a parameter added here
		// must be added at the same spot there. PID is fixed to LocalPlay and ReqVersion is sent
		// empty. Every value is percent-encoded; the bookmark list keeps its "," separators.
		String data = "zoneplayer://player?SiteID=%s&UserID=%s&PID=LocalPlay&ReqVersion=&LMSURL=%s&LMSReqTime=%s&AuthURL=%s&AuthReqTime=%s&VODURL=%s&VODTitle=%s&PlayCurTime=%s&BookmarkList=%s";
		return String.format(data, Uri.encode(vData.siteId), Uri.encode(vData.userId), Uri.encode(vData.lmsUrl), Uri.encode(vData.lmsReqTime), Uri.encode(vData.authUrl), Uri.encode(vData.authReqTime), Uri.encode(zoneHttpUrl), Uri.encode(vData.fileTitle), Uri.encode(vData.playCurTime), Uri.encode(getBookmarkString(vData.arrayListBookmark), ","));
	}

	/**
	 * Joins the values with commas and no trailing comma. An empty list gives "".
	 */
	private String getBookmarkString(ArrayList<String> arrayList) {
		StringBuffer sb = new StringBuffer();
		Iterator<String> ari = arrayList.iterator();
		while (ari.hasNext()) {
			String val = ari.next();
			sb.append(val);
			if (ari.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("null")
	private void playContent(ZoneDownloadData vData) {
		Intent i = null;
		// Only items with isCert > 0 get the invalid-term dialog. Because isValidCert comes first
		// in the condition, the certificate lookup runs for every item.
		if (!isValidCert(vData.filePath) && vData.isCert > 0) {
			dialogInvalidCertTerm();
		} else {
			String filepath;
			if (vData.isCert > 0)
				filepath = getZoneHttpdContentUrl(vData.filePath);
			else
				filepath = "file://" + vData.filePath;
			if (filepath == null)
				return;	// the local server did not start, as its start reported

			String s = convertZonePlayerData(vData, filepath);
			try {
				i = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				// 앱 설치 유도
				Uri uri = Uri.parse(getResources().getString(R.string.url_playstore) + getActivity().getPackageName());
				Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(storeIntent);
			} catch (URISyntaxException e) {
				// A malformed URI is only logged, and nothing is launched.
				e.printStackTrace();
			}
		}
	}

	private boolean isValidCert(String filePath) {
		// 재생 전 인증서 유효성 체크
		LibCertificate client = new LibCertificate(IMGApplication.getAppContext());
		CertificateInfo ci = client.getLocalCertificate(filePath);
		if (ci != null) {
			// endDate is compared in seconds against today's midnight. The certificate is valid
			// only while midnight is strictly before endDate, so an endDate equal to today's
			// midnight fails.
			long current = getTodayZeroHour() / 1000;
			if (current < ci.endDate) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private class DiscardAllAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Deletes every file listed in the database, then empties the database. Both steps run
			// off the UI thread.
			ArrayList<ZoneDownloadData> arrayListFileInfo = ContentDatabase.getInstance(getActivity()).getAllFileInfo();

			for (ZoneDownloadData vData : arrayListFileInfo) {
				ContentFileManager.getInstance(getActivity()).deleteFile(vData.filePath);
			}
			ContentDatabase.getInstance(getActivity()).emptyDatabase();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The adapter is cleared on the UI thread once the background deletes finish.
			listItemAdapter.clear();
			listItemAdapter.notifyDataSetChanged();
		}

	}

	private class DiscardItemAsyncTask extends AsyncTask<ZoneDownloadData, Void, ZoneDownloadData> {

		@Override
		protected ZoneDownloadData doInBackground(ZoneDownloadData... params) {
			// The file is deleted first, then its detail record. The item is returned so
			// onPostExecute can drop the matching row.
			ContentFileManager.getInstance(getActivity()).deleteFile(params[0].filePath);
			ContentDatabase.getInstance(getActivity()).deleteFileInfoDetail(params[0]);
			return params[0];
		}

		@Override
		protected void onPostExecute(ZoneDownloadData result) {
			super.onPostExecute(result);

			// keep list positions in step with the adapter
			arrayListData.remove(result);
			// ArrayAdapter.remove matches by equals, the same as the list removal above.
			listItemAdapter.remove(result);
			listItemAdapter.notifyDataSetChanged();
		}
	}

	private void dialogRemoveAll() {
		dialog = DownloadDialog.getInstance(DIALOG_DOWNLOAD_REMOVE_ALL, this);
		dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
	}
	
	private void dialogRemoveItem(int position) {
		// The position goes into the dialog and comes back in onDialog, which uses it to pick the
		// item to discard.
		dialog = DownloadDialog.getInstance(DIALOG_DOWNLOAD_REMOVE_ITEM,
				position, arrayListData.get(position).fileTitle, this);
		dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
	}

	private void dialogNoContents() {
		dialog = DownloadDialog.getInstance(DIALOG_NO_DOWNLOAD_CONTENTS, this);
		dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
	}

	private void dialogInvalidCertTerm() {
		dialog = DownloadDialog.getInstance(DIALOG_INVALID_CERT_TERM, this);
		dialog.show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
	}
	
	/**
	 * Runs on the handler thread. It refreshes the row in place, then blocks until the other party
	 * reaches the barrier.
	 */
	private void updateItem() {
		listItemAdapter.update(mItemToUpdate);

        // Wait until the rendering thread is ready to continue
        try {
            mBarrier.await();
        } catch (InterruptedException | BrokenBarrierException ignored) { }
    }
	
	/**
	 * Pending thumbnail jobs are cleared before reloading, so none of them refer to the old rows.
	 */
	private void updateList() {
		if (mThumbnailer != null) {
			mThumbnailer.clearJobs();
		}
		
		arrayListData = contentDatabase.getAllFileInfoDetail();
		listItemAdapter.clear();
		if (arrayListData.size() > 0) {
			for (ZoneDownloadData item : arrayListData) {
				// Each item follows one of three cases: a cached bitmap is used directly; a
				// certified item is marked parsed without a picture, so it gets the default icon;
				// anything else is queued for thumbnailing.
				Bitmap thumbnail = mCache.getBitmapFromMemCache(item.filePath);
				 if (thumbnail != null) {
					 item.pictureParsed = true;
					 item.picture = thumbnail;
					 listItemAdapter.add(item);
				 } else if (item.isCert > 0) {
					 item.pictureParsed = true;
					 listItemAdapter.add(item);
				 } else {
					 listItemAdapter.add(item);
					 if (mThumbnailer != null) {
						 mThumbnailer.addJob(item);
					 }
				 }
			}
		} else {
			// An empty database shows the no-contents dialog instead of any rows.
			dialogNoContents();
		}
	}
	
	/**
	 * Posts the update so that adapter changes happen on the handler thread. The caller can then
	 * meet updateItem through await().
	 */
	public void setItemToUpdate(ZoneDownloadData item) {
        mItemToUpdate = item;
        handler.sendEmptyMessage(UPDATE_ITEM);
    }
	
	/**
	 * The second party of mBarrier. It blocks until updateItem has applied the update, or until
	 * the barrier is reset.
	 */
	public void await() throws InterruptedException, BrokenBarrierException {
        mBarrier.await();
    }
	
	public void resetBarrier() {
        mBarrier.reset();
    }
	
	static class ViewHolder {
		View layoutDetail;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvCreateTime;
		TextView tvSite;
		TextView tvExpiryTime;
		TextView tvInfo;

		View btnDetail;
		View ivPlay;
		View ivRemove;
	}
	
	/**
	 * Builds the rows from ZoneDownloadData. The item id is just the position.
	 */
	private class DownloadListItemAdapter extends ArrayAdapter<ZoneDownloadData> {
		private Context context;
		
		public DownloadListItemAdapter(Context c) {
			super(c, 0);
			this.context = c;
		}
		
		public DownloadListItemAdapter(Context c, List<ZoneDownloadData> items) {
			super(c, 0, items);
			this.context = c;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Looks the item up by equals. It is removed and reinserted at the same index so its row
		 * redraws. An item no longer present (-1) is ignored.
		 */
		public synchronized void update(ZoneDownloadData item) {
			final int position = getPosition(item);
			if (position > -1) {
				remove(item);
				insert(item, position);
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ZoneDownloadData vData = getItem(position);
			ViewHolder holder;

			// A fresh row starts with its detail hidden. A recycled row keeps whatever detail
			// visibility it had.
			if (v == null) {
				v = LayoutInflater.from(this.context).inflate(R.layout.layout_download_expandable_list_row, parent, false);
				holder = new ViewHolder();
				holder.layoutDetail = v.findViewById(R.id.layout_download_item_detail);
				holder.layoutDetail.setVisibility(View.GONE);

				holder.ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
				holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
				holder.tvCreateTime = (TextView) v.findViewById(R.id.tv_create_time);
				holder.tvSite = (TextView) v.findViewById(R.id.tv_site);
				holder.tvExpiryTime = (TextView) v.findViewById(R.id.tv_expiry_time);
				holder.tvInfo = (TextView) v.findViewById(R.id.tv_info);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			holder.tvTitle.setText(vData.fileTitle);
			// A size that cannot be parsed shows as 0. Otherwise, for example, "52428800" divided
			// by 1024000 shows as 51.2 MB.
			double size = 0.0;
			try {
				size = Double.parseDouble(vData.fileSize);
			} catch (NumberFormatException ignore) {}
			
			// Certified rows always show the generic icon and a start–end date range. Other rows
			// show their thumbnail once one is set.
			if (vData.isCert > 0) {
				holder.ivIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_show));
				holder.tvCreateTime.setText(getFormatDate(vData.createDate) + " / " + formatRateDouble(size / 1024000.0) + " MB");
				holder.tvSite.setText(vData.siteName);
				holder.tvExpiryTime.setText(getFormatDate(vData.startDate) + " - " + getFormatDate(vData.endDate));
			} else {
				if (vData.picture != null) {
					holder.ivIcon.setImageBitmap(vData.picture);
				} else {
					holder.ivIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_show));
				}
				holder.tvCreateTime.setText(getFormatDate(vData.createDate) + " / " + formatRateDouble(size / 1024000.0) + " MB");
				holder.tvSite.setText(vData.siteName);
				holder.tvExpiryTime.setText("기간 제한없음");
			}
			
			// totalLength is in seconds and converted to milliseconds. A non-blank value that
			// cannot be parsed is appended as a length of 0.
			if (StringUtils.isNotBlank(vData.totalLength)) {
				long length = 0;
				try {
			      length = Long.parseLong(vData.totalLength);
				} catch (NumberFormatException ignore) { }
				holder.tvExpiryTime.append(" / " + Util.millisToString(length * 1000));
		    }
			
			holder.tvInfo.setText(vData.fileInfo);

			// The buttons are looked up and their listeners replaced on every bind, so a recycled
			// row acts on its current item.
			holder.btnDetail = v.findViewById(R.id.btn_detail);
			holder.ivPlay = v.findViewById(R.id.iv_play);
			holder.ivRemove = v.findViewById(R.id.iv_remove);

			holder.btnDetail.setOnClickListener(new DetailButtonClickListener(holder.layoutDetail));
			holder.ivPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playContent(vData);
				}
			});
			// The index stays fixed until the row is bound again. It is the position at bind time,
			// which onDialog uses to index arrayListData.
			final int index = position;
			holder.ivRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogRemoveItem(index);
				}
			});
			
            return v;
		}
	}
}
