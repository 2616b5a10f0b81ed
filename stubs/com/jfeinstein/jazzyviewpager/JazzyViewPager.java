package com.jfeinstein.jazzyviewpager;

// Small stand-in for the jazzy view pager library, which is not served by any registry. It keeps
// the page object for each position and applies a cube-out transition (with optional fade) while
// paging.

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class JazzyViewPager extends ViewPager {

	/**
	 * Only these two effects exist in this stub, whereas the library's enum also offers Tablet,
	 * CubeIn, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown and
	 * Accordion.
	 */
	public enum TransitionEffect {
		Standard,
		CubeOut
	}

	private final Map<Integer, Object> objects = new HashMap<>();
	private TransitionEffect effect = TransitionEffect.Standard;
	private boolean fadeEnabled;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect != null ? effect : TransitionEffect.Standard;
		resetPages();
	}

	public void setFadeEffect(boolean enabled) {
		fadeEnabled = enabled;
		resetPages();
	}

	public void setObjectForPosition(Object obj, int position) {
		objects.put(position, obj);
	}

	/** The child view holding the object registered for position, or null if none is attached. */
	public View findViewFromObject(int position) {
		Object obj = objects.get(position);
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.CubeOut) {
			if (offset == 0f) {
				resetPages();
			} else {
				View left = findViewFromObject(position);
				View right = findViewFromObject(position + 1);
				if (left != null) {
					left.setPivotX(widthOf(left));
					left.setPivotY(heightOf(left) * 0.5f);
					left.setRotationY(90f * offset);
					left.setAlpha(fadeEnabled ? 1f - offset : 1f);
				}
				if (right != null) {
					right.setPivotX(0f);
					right.setPivotY(heightOf(right) * 0.5f);
					right.setRotationY(-90f * (1f - offset));
					right.setAlpha(fadeEnabled ? offset : 1f);
				}
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void resetPages() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setRotationY(0f);
			child.setAlpha(1f);
		}
	}

	private static int widthOf(View view) {
		return view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
	}

	private static int heightOf(View view) {
		return view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
	}
}
