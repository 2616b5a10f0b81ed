/*
 * Builds the sliding menu's list and routes its taps. Each row gets its title from
 * R.array.menu_list through ArrayAdapter and its icon from MENU_ICONS at the same position. A tap
 * either starts the download box activity or asks the hosting MainActivity to switch to the screen
 * at that position.
 */
package kr.ixtevio.zoneplayer.com.gabia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import kr.ixtevio.zoneplayer.com.gabia.MainActivity;
import kr.ixtevio.zoneplayer.com.gabia.R;
import kr.ixtevio.zoneplayer.com.gabia.ZoneDownloadExActivity;

/**
 * The sliding menu: one row_menu row per entry of R.array.menu_list. A tap shows that entry's
 * screen through MainActivity.switchContent; the download box entry starts ZoneDownloadExActivity.
 */
public class MenuListFragment extends ListFragment {

	/**
	 * Row icons, in the order of R.array.menu_list.
	 */
	private static final int[] MENU_ICONS = {
			R.drawable.ic_settings,
			R.drawable.ic_help,
			R.drawable.ic_about,
			R.drawable.ic_download,
			R.drawable.ic_download_box
	};

	/**
	 * The download box entry: it opens the download activity instead of a MainActivity screen.
	 */
	private static final int MENU_DOWNLOAD_BOX = 4;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter indexes MENU_ICONS with the row position. MENU_ICONS must therefore have at
		// least as many entries as R.array.menu_list, or getView throws
		// ArrayIndexOutOfBoundsException.
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_menu, R.id.row_title,
				getResources().getStringArray(R.array.menu_list)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses a row_menu view and fills row_title. The icon
				// is set on that same view every time, so a recycled row never keeps an old icon.
				View row = super.getView(position, convertView, parent);
				((ImageView) row.findViewById(R.id.row_icon)).setImageResource(MENU_ICONS[position]);
				return row;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Every other position goes to MainActivity. Because of the cast, this fragment works only
		// when it is hosted by MainActivity.
		if (position == MENU_DOWNLOAD_BOX) {
			startActivity(new Intent(getActivity(), ZoneDownloadExActivity.class));
		} else {
			((MainActivity) getActivity()).switchContent(position);
		}
	}
}
