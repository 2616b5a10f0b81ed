/*
 * Extends a SeekBar to draw markers over the track: the start and end of a repeat section, a
 * last-position marker and a series of bookmark stars. Each marker keeps its progress value. It is
 * placed by turning progress/max into a fraction of the padded width, plus a density-based offset.
 * repaintCursor recomputes every position after a resize, and onDraw paints the visible markers
 * after the bar itself. setRepeatSection cycles through none, start set and complete, returning
 * one of the public result codes at each step.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

import java.util.ArrayList;

import kr.ixtevio.lib.media.libimgcore.LibIMGUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;

public class BaseSeekBar extends SeekBar implements BaseInterface {

	/** 이어보기 종료 저장 : 종료 위치가 시작 위치보다 앞섬 */
	public static final int RESULT_CODE_EARLY_START_POSITION = -2;
	/** 이어보기 종료 저장 : 이어보기 구간이 너무 짧음 */
	public static final int RESULT_CODE_TOO_SHORT_DURATION = -1;
	/** 이어보기 저장 결과 코드 : 이어보기 영역 모두 초기화 */
	public static final int RESULT_CODE_STATE_SET_NONE = 1001;
	/** 이어보기 저장 결과 코드 : 이어보기 설정된 상태 */
	public static final int RESULT_CODE_STATE_SET_REPEAT_START = 1002;
	/** 이어보기 저장 결과 코드 : 이어보기 저장이 완료된 상태 */
	public static final int RESULT_CODE_STATE_SET_REPEAT_COMPLETE = 1003;

	/**
	 * THUMB_WIDTH is the fallback that getThumbWidth uses below Jelly Bean. MIN_REPEAT_DURATION is
	 * in the same units as the time given to setRepeatSection.
	 */
	private final int THUMB_WIDTH = 62;
	private final int CORRECTION = 1;
	private final int MIN_REPEAT_DURATION = 3000;

	/**
	 * Starts at 2 px (CORRECTION * 2) until setCorrectionOffset scales it by density. markGap
	 * moves repeat markers down and bookmark stars up.
	 */
	private int correctionOffset;
	private int markGap;

	private Drawable startCur;
	private Drawable endCur;
	private Drawable maxTimeCur;

	/**
	 * These are parallel lists: the drawable at index i belongs to the progress at index i, and
	 * add and remove change both together. MAX_LIST_BOOKMARK only sets the initial capacity.
	 */
	private ArrayList<Drawable> bookmarkCur = new ArrayList<Drawable>(MAX_LIST_BOOKMARK);
	private ArrayList<Integer> bookmarkProgress = new ArrayList<Integer>(MAX_LIST_BOOKMARK);

	/**
	 * repeatStart holds the caller's time and is used for the length checks. The progress fields
	 * hold bar progress and are used to place the markers.
	 */
	private long repeatStart;
	private long progressRepeatStart;
	private long progressRepeatEnd;
	private long progressMaxTime;

	private boolean isViewStartCur;
	private boolean isViewEndCur;
	private boolean isMaxTimeCur;

	public BaseSeekBar(Context context) {
		super(context);

		// In the layout editor init is skipped and the drawables stay null; onDraw touches them
		// only once a flag is set.
		if (!isInEditMode()) {
			init(context);
		}
	}

	public BaseSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			init(context);
		}
	}

	public BaseSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			init(context);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw Point
		if (isViewStartCur) {
			startCur.draw(canvas);
		}

		if (isViewEndCur) {
			endCur.draw(canvas);
		}

		if (isMaxTimeCur) {
			maxTimeCur.draw(canvas);
		}

		for (Drawable cur : bookmarkCur) {
			cur.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		// The bounds depend on the width, so every marker is placed again after a resize.
		repaintCursor();
	}

	private void init(Context context) {
		startCur = context.getResources().getDrawable(
				R.drawable.replay_area_mark);
		endCur = context.getResources().getDrawable(R.drawable.replay_area_mark);
		maxTimeCur = context.getResources().getDrawable(R.drawable.max_mark);

		correctionOffset = CORRECTION * 2;
		markGap = (int) context.getResources().getDimension(R.dimen.progress_mark_gap);
	}

	public void setCorrectionOffset(DisplayMetrics dm) {
		// For example, density 3.0 gives an offset of 3.
		correctionOffset = (int) (CORRECTION * dm.density);
	}

	private int getThumbWidth() {

		int thumbWidth = 0;
		if (LibIMGUtil.isJellyBeanOrLater()) {
			thumbWidth = super.getThumb().getIntrinsicWidth();
		} else {
			thumbWidth = THUMB_WIDTH;
		}

		return thumbWidth;
	}

	private void setRepeatCursor(Drawable cur, float scale) {

		int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
		int thumbWidth = cur.getIntrinsicWidth();
		int thumbHeight = cur.getIntrinsicHeight();
		// Repeat markers round the offset up, while the other markers use round. With width 600,
		// padding 0, offset 2 and scale 0.1, left is 60 + ceil(0.2) = 61, where round would give
		// 60.
		int left = ((int) (availableWidth * scale))
				+ (int) Math.ceil(correctionOffset * scale);

		int top = markGap;
		int bottom = top + thumbHeight;
		cur.setBounds(left, top, left + thumbWidth, bottom);
	}

	private void setBookmarkCurPos(Drawable cur, float scale) {
		int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
		int thumbWidth = cur.getIntrinsicWidth();
		int thumbHeight = cur.getIntrinsicHeight();
		int left = ((int) (availableWidth * scale))
				+ Math.round(correctionOffset * scale);
		// Sits markGap above the bar's top edge.
		int top = -markGap;
		int bottom = top + thumbHeight;
		cur.setBounds(left, top, left + thumbWidth, bottom);
	}

	private void setMaxTimeCurPos(Drawable cur, float scale) {

		int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
		int thumbWidth = cur.getIntrinsicWidth();
		int thumbHeight = cur.getIntrinsicHeight();
		int left = ((int) (availableWidth * scale))
				+ Math.round(correctionOffset * scale);
		int top = 0;
		int bottom = top + thumbHeight;

		cur.setBounds(left, top, left + thumbWidth, bottom);
	}

	// 북마크 추가
	public void addDrawBookmark(Context context, final int progress) {

		int max = getMax();
		// A max of 0 gives scale 0, which puts the star at the left edge. For example, progress
		// 30000 with max 120000 gives 0.25.
		float scale = max > 0 ? (float) progress / (float) max : 0;
		Drawable bookmarkCursor = context.getResources().getDrawable(
				R.drawable.bookmark_star);
		setBookmarkCurPos(bookmarkCursor, scale);
		bookmarkCur.add(bookmarkCursor);
		bookmarkProgress.add(progress);

		invalidate();
	}

	// 북마크 삭제
	public void removeDrawBookmark(String progress, int curPos) {
		// curPos must be a valid index into both lists. An out-of-range index throws on the first
		// remove, before either list changes.
		bookmarkCur.remove(curPos);
		bookmarkProgress.remove(curPos);  	// 인덱스 기준으로 삭제

		invalidate();
	}

	// 마지막 재생 위치 마커 표시
	public void setMaxTimeCur(long progress) {
		int max = getMax();

		float scale = max > 0 ? (float) progress / (float) max : 0;
		// Stored so that repaintCursor can place the marker again after a resize.
		progressMaxTime = progress;
		setMaxTimeCurPos(maxTimeCur, scale);
		isMaxTimeCur = true;
		invalidate();
	}

	/**
	 * Moves the marker to the current progress but leaves isMaxTimeCur alone, so a hidden marker
	 * stays hidden.
	 */
	public void renewMaxTimeCur() {
		int max = getMax();
		int progress = getProgress();

		float scale = max > 0 ? (float) progress / (float) max : 0;
		progressMaxTime = progress;
		setMaxTimeCurPos(maxTimeCur, scale);
		invalidate();
	}

	public void unsetMaxTimeCur() {
		// -1 means no marker; the value is read only while isMaxTimeCur is true.
		progressMaxTime = -1;
		isMaxTimeCur = false;
		invalidate();
	}

	// 이어보기 시작 위치 마커 표시
	private void setRepeatStartCur() {
		int max = getMax();
		int progress = getProgress();
		float scale = max > 0 ? (float) progress / (float) max : 0;
		progressRepeatStart = progress;
		setRepeatCursor(startCur, scale);
		// This flips the flag rather than setting it. setRepeatSection calls it only while the
		// start marker is hidden, so the flip shows it; setRepeatEndCur works the same way.
		isViewStartCur = !isViewStartCur;
		invalidate();
	}

	// 이어보기 종료 위치 마커 표시
	private void setRepeatEndCur() {
		int max = getMax();
		int progress = getProgress();
		float scale = max > 0 ? (float) progress / (float) max : 0;
		progressRepeatEnd = progress;
		setRepeatCursor(endCur, scale);
		isViewEndCur = !isViewEndCur;
		invalidate();
	}

	// 이어보기 구간 초기화
	private void cancelRepeatSection() {
		isViewStartCur = false;
		isViewEndCur = false;
		// The old progress values are kept, but with both flags false they are never drawn or
		// placed again.
		repeatStart = 0;
		invalidate();
	}

	// 이어보기 구간 설정 요청 : 상태만 변경
	public int setRepeatSection(long time) {
		int resultCode;

		if (!isViewStartCur) { // 시작 시간만 설정
			repeatStart = time;
			setRepeatStartCur();
			resultCode = RESULT_CODE_STATE_SET_REPEAT_START;
		} else if (isViewEndCur) { // 구간이 모두 설정되어 있을 때
			cancelRepeatSection();
			resultCode = RESULT_CODE_STATE_SET_NONE;
		} else { // 기존 시작 시간이 설정되어 있을 때
			if (repeatStart > time - MIN_REPEAT_DURATION) {
				resultCode = (repeatStart > time) ? RESULT_CODE_EARLY_START_POSITION: RESULT_CODE_TOO_SHORT_DURATION;
			} else {
				setRepeatEndCur();
				resultCode = RESULT_CODE_STATE_SET_REPEAT_COMPLETE;
			}
		}

		return resultCode;
	}

	// 크기가 변경되면 마커 재설정
	private void repaintCursor() {

		float scale;
		int max = getMax();

		if (isViewStartCur) {
			scale = max > 0 ? (float) progressRepeatStart / (float) max : 0;
			setRepeatCursor(startCur, scale);
		}

		if (isViewEndCur) {
			scale = max > 0 ? (float) progressRepeatEnd / (float) max : 0;
			setRepeatCursor(endCur, scale);
		}

		if (isMaxTimeCur) {
			scale = max > 0 ? (float) progressMaxTime / (float) max : 0;
			setMaxTimeCurPos(maxTimeCur, scale);

		}

		// 북마크
		for (int i = 0; i < bookmarkProgress.size(); i++) {
			// Each bookmark uses the same progress/max scaling as the other markers.
			float setScale = max > 0 ? (float) bookmarkProgress.get(i) / max: 0;
			setBookmarkCurPos(bookmarkCur.get(i), setScale);
		}

		invalidate();
	}
}
