package com.slidingmenu.lib;

// Small stand-in for the sliding-menu library, which is not served by any registry. It keeps a
// content ("above") view over a menu ("behind") view and slides the content aside to show the menu.

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Only a left-hand menu exists in this stub. It has no setMode, no LEFT, RIGHT or LEFT_RIGHT
 * constants and no secondary menu, all of which the library's SlidingMenu offers.
 */
public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_DURATION = 250; // ms
	private static final int MARGIN_DP = 48;

	/** Applied to the behind view's canvas before it draws. */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout above;
	private final BehindContainer behind;
	private final int touchSlop;
	private final int marginWidth;

	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float behindScrollScale = 0.33f;
	private float fadeDegree;
	private CanvasTransformer canvasTransformer;

	private boolean menuShowing;
	/** Current horizontal translation of the above view, 0 (closed) .. menu width (open). */
	private float aboveOffset;
	private ValueAnimator animator;

	private boolean candidate;
	private boolean dragging;
	private float downX;
	private float downY;
	private float lastX;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		behind = new BehindContainer(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		behind.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (MARGIN_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setContent(View view) {
		setChild(above, view);
	}

	public void setMenu(View view) {
		setChild(behind, view);
	}

	private static void setChild(FrameLayout frame, View view) {
		frame.removeAllViews();
		if (view != null) {
			frame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
		if (!enabled && dragging) {
			dragging = false;
			slideTo(menuShowing);
		}
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		applyOffset(aboveOffset);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		behind.invalidate();
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		canvasTransformer = transformer;
		behind.invalidate();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * Once laid out, showMenu, showContent and toggle always animate here. The library also has
	 * overloads that take a boolean to switch the animation off.
	 */
	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private float getPercentOpen() {
		int menuWidth = getMenuWidth();
		return menuWidth > 0 ? aboveOffset / menuWidth : (menuShowing ? 1f : 0f);
	}

	private void applyOffset(float offset) {
		int menuWidth = getMenuWidth();
		aboveOffset = Math.max(0, Math.min(offset, menuWidth));
		above.setTranslationX(aboveOffset);
		behind.setTranslationX(-menuWidth * behindScrollScale * (1 - getPercentOpen()));
		behind.setVisibility(aboveOffset > 0 ? VISIBLE : INVISIBLE);
		behind.invalidate();
		invalidate();
	}

	private void stopAnimation() {
		ValueAnimator old = animator;
		animator = null;
		if (old != null) {
			old.cancel();
		}
	}

	private void slideTo(boolean open) {
		menuShowing = open;
		stopAnimation();
		float target = open ? getMenuWidth() : 0;
		if (getWidth() == 0 || aboveOffset == target) {
			applyOffset(target);
			return;
		}
		final ValueAnimator anim = ValueAnimator.ofFloat(aboveOffset, target);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.addUpdateListener(animation -> {
			if (animator == animation) {
				applyOffset((Float) animation.getAnimatedValue());
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animator == animation) {
					animator = null;
					applyOffset(menuShowing ? getMenuWidth() : 0);
				}
			}
		});
		animator = anim;
		anim.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		above.layout(0, 0, width, height);
		behind.layout(0, 0, Math.max(0, width - behindOffset), height);
		if (animator == null && !dragging) {
			applyOffset(menuShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0) {
			int left = above.getLeft() + Math.round(above.getTranslationX());
			shadowDrawable.setBounds(left - shadowWidth, above.getTop(), left, above.getBottom());
			shadowDrawable.draw(canvas);
		}
	}

	/** Whether a gesture starting at this down event may move the above view. */
	private boolean canDrag(MotionEvent ev) {
		if (!slidingEnabled || touchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		if (menuShowing) {
			return ev.getX() >= aboveOffset;
		}
		return touchModeAbove == TOUCHMODE_FULLSCREEN || ev.getX() <= marginWidth;
	}

	private void onDown(MotionEvent ev) {
		dragging = false;
		candidate = canDrag(ev);
		downX = lastX = ev.getX();
		downY = ev.getY();
	}

	/** Starts dragging once the finger moved horizontally past the touch slop. */
	private boolean checkStartDrag(MotionEvent ev) {
		if (dragging) {
			return true;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			candidate = false;
			return false;
		}
		// while closed only a rightward drag opens; leftward drags stay with the content
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (menuShowing || dx > 0)) {
			stopAnimation();
			dragging = true;
			lastX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	private void endDrag() {
		dragging = false;
		candidate = false;
		slideTo(aboveOffset > getMenuWidth() / 2f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				// while open, the visible strip of content belongs to the menu gesture
				return candidate && menuShowing;
			case MotionEvent.ACTION_MOVE:
				return candidate && checkStartDrag(ev);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				candidate = false;
				dragging = false;
				return false;
			default:
				return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				return candidate;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && !(candidate && checkStartDrag(ev))) {
					return candidate;
				}
				applyOffset(aboveOffset + ev.getX() - lastX);
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					endDrag();
				} else if (candidate && menuShowing) {
					// a tap on the visible content closes the menu
					candidate = false;
					showContent();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					endDrag();
				}
				candidate = false;
				return true;
			default:
				return candidate || dragging;
		}
	}

	/** Holds the menu; applies the canvas transformer and the fade while drawing. */
	private class BehindContainer extends FrameLayout {

		private final Paint fadePaint = new Paint();

		BehindContainer(Context context) {
			super(context);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			float percentOpen = getPercentOpen();
			if (canvasTransformer != null) {
				int save = canvas.save();
				canvasTransformer.transformCanvas(canvas, percentOpen);
				super.dispatchDraw(canvas);
				canvas.restoreToCount(save);
			} else {
				super.dispatchDraw(canvas);
			}
			int alpha = (int) (255 * fadeDegree * (1 - percentOpen));
			if (alpha > 0) {
				fadePaint.setColor(Color.argb(Math.min(alpha, 255), 0, 0, 0));
				canvas.drawRect(0, 0, getWidth(), getHeight(), fadePaint);
			}
		}
	}
}
