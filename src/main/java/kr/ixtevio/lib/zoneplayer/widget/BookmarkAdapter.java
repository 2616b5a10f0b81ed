/*
 * Adapts a list of bookmark times, stored as strings, to rows that show a formatted time and a
 * delete icon. Each delete icon is tagged with its row position. One shared click listener reads
 * that tag and passes the list size, the item and the position to BookmarkDeleteListener, then
 * refreshes the list. The adapter keeps the caller's list object, so changes the delete listener
 * makes to it appear on refresh.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.interfaces.BookmarkDeleteListener;
import kr.ixtevio.lib.zoneplayer.util.Utils;

public class BookmarkAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater li;
	private ArrayList<String> bookmarkList;
	private BookmarkDeleteListener bookmarkDeleteListener;
	private View.OnClickListener delListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (bookmarkDeleteListener != null) {
				bookmarkDeleteListener.onDeleteBookmark(
						bookmarkList.size(), 
						bookmarkList.get((Integer) v.getTag()), 
						(Integer) v.getTag());
			}
			// The adapter never removes the item itself; the refresh redraws from whatever the
			// delete listener left in bookmarkList.
			notifyDataSetChanged();
		}
	};

	public BookmarkAdapter(Context _context, int _resource, ArrayList<String> _list) {
		
		this.context = _context;
		this.bookmarkList = _list;
		this.li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnBookmarkDeleteListener(BookmarkDeleteListener listener) {
		this.bookmarkDeleteListener = listener;
	}

	@Override
	public int getCount() {
		return bookmarkList == null ? 0 : bookmarkList.size();
	}

	@Override
	public Object getItem(int location) {
		// Returns null for a position at or past the end.
		return getCount() > location ? bookmarkList.get(location) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	

		TextView holderBookmarkTime;
		ImageView holderBookmarkDel;

		// Recycled rows reuse the views stored in their ViewHolder tag, so findViewById runs only
		// for newly inflated rows.
		if (convertView == null) {
			convertView = li.inflate(R.layout.layout_bookmark_item, parent, false);
			holderBookmarkTime = (TextView)convertView.findViewById(R.id.tv_bookmark_time);
			holderBookmarkDel = (ImageView)convertView.findViewById(R.id.iv_bookmark_del);
			convertView.setTag(new ViewHolder(holderBookmarkTime,holderBookmarkDel));
		} else {
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holderBookmarkTime = holder.tvBookmarkTime;
			holderBookmarkDel = holder.ivBookmarkDel;
		}

		// The tag is set on every bind, because a recycled row may have shown a different position
		// before.
		holderBookmarkDel.setTag(Integer.valueOf(position));
		holderBookmarkDel.setOnClickListener(delListener);

		String time = (String) getItem(position);
		int intTime = 0;			
		String strTime;

		try {
			// A non-numeric or null string throws NumberFormatException here, so the row is
			// formatted from 0.
			intTime = Integer.parseInt(time);
		}
		catch(NumberFormatException e){
			e.printStackTrace();		
		}
		
		strTime = Utils.getHourTimeFormat(intTime);
		
		holderBookmarkTime.setText(strTime);

		return convertView;
	}

	class ViewHolder {
		public TextView tvBookmarkTime;
		public ImageView ivBookmarkDel;

		public ViewHolder(TextView tv, ImageView iv) {
			this.tvBookmarkTime = tv;
			this.ivBookmarkDel = iv;
		}
	}

}
