/*
 * Draws a vertical stack of selectable segments, each showing either an icon or a text label, and
 * keeps exactly one segment index selected. onMeasure derives the segment and icon sizes from the
 * given width. onDraw uses those sizes to paint the background, one top, middle or bottom piece
 * per segment, and the content. A touch-down maps its y position to a segment and routes it
 * through setCurrentToggle, which stores the index, notifies the listener and redraws.
 * setToggleIcons or setToggleLabels sets both the segment count and which content mode onDraw
 * uses.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.R;

public class ToggleGroupVertical extends View {
	private final static int MARGIN_BG_DEFAULT = 3; // dips
	private final static float RATIO_HEIGHT_DEFAULT = 0.4f;
	private final static float RATIO_CONTENT_DEFAULT = 0.35f;

	/**
	 * Static, so every instance shares these drawables, and each constructor call reloads all of
	 * them.
	 */
	private static Drawable bg;
	private static Drawable upperOff;
	private static Drawable upperOn;
	private static Drawable midOff;
	private static Drawable midOn;
	private static Drawable lowerOff;
	private static Drawable lowerOn;

	private int segmentNum = 3;
	private int segmentWidth;
	private int segmentHeight;
	/**
	 * Segment height as a fraction of segment width, read from the toggleGroupWidthRatio
	 * attribute.
	 */
	private float ratioHeight;
	private int selectedSegment = 0;
	private int iconWidth;
	/**
	 * Icon size, and label text size, as a fraction of segment height.
	 */
	private float ratioContent;
	private Paint labelPaint;
	private Paint.FontMetricsInt fontMetrics;

	private Drawable[] icons = null;
	private String[] labels = null;
	private boolean isIconic = false;
	private Rect labelRect = new Rect();

	private int marginBg;

	private ToggleGroupVerticalListener listener = null;

	public ToggleGroupVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		bg = getResources().getDrawable(R.drawable.commands_toolbar_ipad_bcg);
		upperOff = getResources().getDrawable(R.drawable.toggle_group_upper);
		upperOn = getResources().getDrawable(
				R.drawable.toggle_group_upper_pressed);
		midOff = getResources().getDrawable(R.drawable.toggle_group_middle);
		midOn = getResources().getDrawable(
				R.drawable.toggle_group_middle_pressed);
		lowerOff = getResources().getDrawable(R.drawable.toggle_group_lower);
		lowerOn = getResources().getDrawable(
				R.drawable.toggle_group_lowerpressed);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mine);
		// The default margin is 3 dips converted to pixels, so density 2 gives 6 px.
		marginBg = ta.getDimensionPixelSize(R.styleable.mine_toggleGroupBgMargin,
				(int) (MARGIN_BG_DEFAULT * getResources().getDisplayMetrics().density));
		ratioHeight = ta.getFloat(R.styleable.mine_toggleGroupWidthRatio, RATIO_HEIGHT_DEFAULT);
		ratioContent = ta.getFloat(R.styleable.mine_toggleGroupContentRatio, RATIO_CONTENT_DEFAULT);
		ta.recycle();
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xFFDDDDDD);
		labelPaint.setTypeface(Global.customFont);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dw = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored and everything is derived from the width. With dw 200 and
		// marginBg 3, segmentWidth is 194, segmentHeight is (int)(194*0.4)=77, iconWidth is
		// (int)(77*0.35)=26, and the measured height is 77*3+6=237.
		segmentWidth = dw - marginBg * 2;
		segmentHeight = (int) (segmentWidth * ratioHeight);
		iconWidth = (int) (segmentHeight * ratioContent);
		labelPaint.setTextSize(iconWidth);
		setMeasuredDimension(dw, segmentHeight * segmentNum + marginBg * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background fills the whole view, and the segments are inset from it by marginBg on
		// every side.
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
		for (int i = 0; i < segmentNum; i++) {
			// draw each segment background
			if (i == 0) {
				// Only the top segment, index 0, uses the upper pieces. With a single segment,
				// only this branch runs.
				if (selectedSegment == 0) {
					upperOn.setBounds(marginBg, marginBg, segmentWidth
							+ marginBg, segmentHeight + marginBg);
					upperOn.draw(canvas);
				} else {
					upperOff.setBounds(marginBg, marginBg, segmentWidth
							+ marginBg, segmentHeight + marginBg);
					upperOff.draw(canvas);
				}
			} else if (i == segmentNum - 1) {
				// The bottom piece runs to getHeight()-marginBg rather than to a multiple of
				// segmentHeight, so it ends exactly at the inner edge of the background.
				if (selectedSegment == i) {
					lowerOn.setBounds(marginBg, marginBg + segmentHeight * i,
							marginBg + segmentWidth, getHeight() - marginBg);
					lowerOn.draw(canvas);
				} else {
					lowerOff.setBounds(marginBg, marginBg + segmentHeight * i,
							marginBg + segmentWidth, getHeight() - marginBg);
					lowerOff.draw(canvas);
				}
			} else {
				if (selectedSegment == i) {
					midOn.setBounds(marginBg, marginBg + segmentHeight * i,
							marginBg + segmentWidth, segmentHeight * (i + 1)
									+ marginBg);
					midOn.draw(canvas);
				} else {
					midOff.setBounds(marginBg, marginBg + segmentHeight * i,
							marginBg + segmentWidth, segmentHeight * (i + 1)
									+ marginBg);
					midOff.draw(canvas);
				}
			}
			// draw each segment icons or labels
			if (isIconic) {
				// The icon is a square of iconWidth, centred both ways inside its segment.
				if (icons != null) {
					icons[i].setBounds(
							(segmentWidth - iconWidth) / 2 + marginBg,
							marginBg + segmentHeight * i
									+ (segmentHeight - iconWidth) / 2,
							(segmentWidth - iconWidth) / 2 + iconWidth
									+ marginBg, marginBg + segmentHeight * i
									+ (segmentHeight - iconWidth) / 2
									+ iconWidth);
					icons[i].draw(canvas);
				}
			} else {
				if (labels != null) {
					labelRect.set(marginBg, marginBg + segmentHeight * i,
							segmentWidth + marginBg, segmentHeight * (i + 1)
									+ marginBg);
					fontMetrics = labelPaint.getFontMetricsInt();
					// Vertically centres the text: FontMetrics top is negative, so subtracting it
					// moves from the box top down to the baseline. With top 80, height 77, metrics
					// top -30 and bottom 8, this gives 80+(77-8-30)/2+30=129.
					int baseline = labelRect.top
							+ (labelRect.bottom - labelRect.top
									- fontMetrics.bottom + fontMetrics.top) / 2
							- fontMetrics.top;
					canvas.drawText(labels[i], labelRect.centerX(), baseline,
							labelPaint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A y of 160 with segmentHeight 77 gives index 2. The result is clamped to
			// 0..segmentNum-1, so touches in the margins still pick the nearest segment.
			int index = Math.max((int) event.getY() / segmentHeight, 0);
			index = Math.min(index, segmentNum - 1);
			// Touching the segment that is already selected fires no listener call.
			if (index != selectedSegment) {
				setCurrentToggle(index);
			}
		}
		// Returning true keeps the gesture's later events coming to this view.
		return true;
	}

	public void setToggleGroupListener(ToggleGroupVerticalListener listener) {
		this.listener = listener;
	}

	// Icons are from top to bottom
	public void setToggleIcons(int[] iconIds) {
		isIconic = true;
		// segmentNum drives both the measured height and the draw loop, so the icon count becomes
		// the segment count.
		segmentNum = iconIds.length;
		icons = new Drawable[segmentNum];
		for (int i = 0; i < segmentNum; i++) {
			icons[i] = getResources().getDrawable(iconIds[i]);
		}
		invalidate();
	}

	// Labels are from top to bottom
	public void setToggleLabels(String[] labels) {
		isIconic = false;
		segmentNum = labels.length;
		// The array is cloned, so later writes to the caller's array do not change what is drawn.
		this.labels = labels.clone();
		invalidate();
	}

	public void setCurrentToggle(int index) {
		// Called directly, this notifies the listener even when the index is unchanged. Only the
		// touch path skips that case.
		selectedSegment = index;
		if (listener != null) {
			listener.onGroupToggleVertical(this, index);
		}
		invalidate();
	}

	public interface ToggleGroupVerticalListener {
		void onGroupToggleVertical(ToggleGroupVertical v, int index);
	}
}
