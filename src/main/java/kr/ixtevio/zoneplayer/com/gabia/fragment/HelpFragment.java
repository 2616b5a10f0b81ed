/*
 * Shows a swipeable help tour: an adapter decodes seven bundled images up front and pairs each
 * with a caption by index, a JazzyViewPager pages through them with a cube transition, and a row
 * of dot views under the pager mirrors the current page. onCreateView must run first, because the
 * inner adapter inflates pages with the stored inflater and registers them with the stored pager.
 * Page changes also switch the host activity's sliding-menu touch mode, and detaching restores
 * that mode and frees the bitmaps.
 */
package kr.ixtevio.zoneplayer.com.gabia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.slidingmenu.lib.SlidingMenu;

import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.zoneplayer.com.gabia.MainActivity;
import kr.ixtevio.zoneplayer.com.gabia.R;

public class HelpFragment extends Fragment {

	private JazzyViewPager jazzyViewPager;
	private LinearLayout pageMarker;

	private HelpPagerAdapter helpPagerAdapter;
	/**
	 * Index of the dot that is currently highlighted, so onPageSelected resets only that one; it
	 * starts at 0 to match the first page.
	 */
	private int markerPrevPosition;
	private MainActivity ma;
	private LayoutInflater inf;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept for HelpPagerAdapter.instantiateItem, which inflates each page with this inflater.
		inf = inflater;
		View view = inflater.inflate(R.layout.fragment_help, null);

		ma = (MainActivity) getActivity();

		pageMarker = (LinearLayout) view.findViewById(R.id.page_marker);

		jazzyViewPager = (JazzyViewPager) view.findViewById(R.id.help_pager);

		helpPagerAdapter = new HelpPagerAdapter(getActivity().getApplicationContext());

		jazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		jazzyViewPager.setFadeEffect(true);
		jazzyViewPager.setAdapter(helpPagerAdapter);

		jazzyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				Logger.d("onPageScrollStateChanged");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Logger.d("onPageScrolled");
			}

			@Override
			public void onPageSelected(int position) {
				// Relies on initPageMarker having added exactly one dot per page, so both indexes
				// are valid children; e.g. swiping from page 2 to page 3 turns dot 2 off and dot 3
				// on, then remembers 3.
				pageMarker.getChildAt(markerPrevPosition).setBackgroundResource(R.drawable.page_not);
				pageMarker.getChildAt(position).setBackgroundResource(R.drawable.page_select);
				markerPrevPosition = position;

				// the sliding menu takes touches anywhere on the first page, and only at the margin elsewhere
				if (position == 0)
					ma.setSlidingMenuTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				else
					ma.setSlidingMenuTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			}
		});

		// The pager opens on page 0, and onPageSelected does not report that first page, so the
		// full-screen mode is set here directly.
		ma.setSlidingMenuTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		initPageMarker();

		return view;
	}

	/**
	 * Puts the menu back to full-screen touch so the next screen is not left in margin mode, then
	 * recycles the decoded help images.
	 */
	public void onDetach() {
		super.onDetach();
		if (ma != null)
			ma.setSlidingMenuTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		if (helpPagerAdapter != null)
			helpPagerAdapter.recycleAdapterBitmap();
	}

	private void initPageMarker() {

		// One dot per adapter page with 10 px margins on each side, only the first highlighted, so
		// the dot indexes line up with page positions.
		int helpImageResCount = helpPagerAdapter.getCount();
		for (int i = 0; i < helpImageResCount; i++) {
			ImageView iv = new ImageView(getActivity().getApplicationContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			iv.setLayoutParams(lp);
			if (i == 0)
				iv.setBackgroundResource(R.drawable.page_select);
			else
				iv.setBackgroundResource(R.drawable.page_not);

			pageMarker.addView(iv);
		}
		markerPrevPosition = 0;
	}

	/**
	 * An inner class that reads the fragment's inflater and pager fields, so it may only be
	 * created after onCreateView has assigned them.
	 */
	public class HelpPagerAdapter extends PagerAdapter {

		private final int[] HELP_IMAGE_RES = {
				R.drawable.ss_1,
				R.drawable.ss_2,
				R.drawable.ss_3,
				R.drawable.ss_4,
				R.drawable.ss_5,
				R.drawable.ss_6,
				R.drawable.ss_7
		};

		/**
		 * Caption for each image, matched by index in instantiateItem, so it must stay as long as
		 * HELP_IMAGE_RES.
		 */
		private final String[] HELP_STRING = {
				"- 하단바/화면 제스처에 의한 빨리가기/뒤로가기를 할 수 있습니다.\n",
				"- 하단 우측 구간 아이콘을 탭하면 구간 반복 기능을 이용할 수 있습니다.",
				"- 하단 우측 배속 아이콘을 탭하면 배속 조절 기능 (0.5x - 2.0x)을 이용할 수 있습니다.",
				"- 하단 좌측 북마크 아이콘을 탭하면 북마크 기능을 이용할 수 있습니다.",
				"- 북마크 버튼이 열린 상태에서 바로가기 및 삭제 기능을 이용할 수 있습니다.",
				"- 멀티터치(핀치 아웃)로 화면 확대 (최대 200%)를 할 수 있습니다.\n- 화면 확대 후 상단 우측 화면 모드를 탭하면 확대 상태가 초기화 됩니다.",
				"- 멀티터치(핀치 인)로 화면 축소 (최소 50%)를 할 수 있습니다.\n- 화면 축소 후 상단 우측 화면 모드를 탭하면 축소 상태가 초기화 됩니다.",

		};

		private Bitmap[] helpBitmap = new Bitmap[HELP_IMAGE_RES.length];

		private Context context;

		private BitmapFactory.Options option;

		public HelpPagerAdapter(Context _context) {
			context = _context;

			option = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution, and all seven images stay in memory
			// until recycleAdapterBitmap runs.
			option.inSampleSize = 1;

			for (int i = 0; i < helpBitmap.length; i++)
				helpBitmap[i] = BitmapFactory.decodeResource(context.getResources(), HELP_IMAGE_RES[i], option);
		}

		@Override
		public int getCount() {
			return HELP_IMAGE_RES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may hand in an OutlineContainer that wraps the page, so the page is
			// compared against that container's first child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LinearLayout layout = (LinearLayout) inf.inflate(R.layout.content_help, null);

			ImageView ivContent = (ImageView) layout.findViewById(R.id.iv_help_content);
			ivContent.setImageBitmap(helpBitmap[position]);

			TextView tvText = (TextView) layout.findViewById(R.id.tv_help_text);
			tvText.setText(HELP_STRING[position]);

			container.addView(layout);
			// Records the page under its position so destroyItem can look it up later with
			// findViewFromObject.
			jazzyViewPager.setObjectForPosition(layout, position);

			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view the pager recorded for this position rather than the object passed
			// in.
			container.removeView(jazzyViewPager.findViewFromObject(position));
		}

		public void recycleAdapterBitmap() {
			if (helpBitmap != null) {
				for (int i = 0; i < helpBitmap.length; i++) {
					if (helpBitmap[i] != null) {
						helpBitmap[i].recycle();
						// Nulling each slot means a second call skips bitmaps that were already
						// recycled.
						helpBitmap[i] = null;
					}
				}
			}
		}
	}
}
