/*
 * Draws a row of equal segments, each showing an icon or a text label, with one selected index.
 * onMeasure derives the segment size from the given height and sets the width to fit segmentNum
 * segments. onDraw picks a left, middle or right piece in normal or checked form for each segment.
 * A press selects the segment under it through setCurrentToggle, which notifies the listener.
 * setToggleIcons and setToggleLabels choose the content mode and set the segment count from the
 * array length.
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

public class ToggleGroup extends View 
{
	private static final float RATIO_CONTENT_DEFAULT = 0.5f;
	private static final float RATIO_WIDTH_DEFAULT = 1.4f;
	private static final int MARGIN_BG_DEFAULT = 3;
	
	/**
	 * The piece drawables are static, so all instances share them, and each constructor loads them
	 * again.
	 */
	private static Drawable bg;
	private static Drawable leftDown;
	private static Drawable leftUp;
	private static Drawable midDown;
	private static Drawable midUp;
	private static Drawable rightDown;
	private static Drawable rightUp;
	
	private int segmentNum = 3;
	private int selectedSegment = 0;
	
	private Drawable[] icons = null;
	private String[] labels = null;
	private boolean isIconic = true;
	
	private int marginBg;
	private int segmentWidth;
	private int segmentHeight;
	private int iconWidth;
	private float ratioWidth;
	private float ratioContent;
	
	private Paint labelPaint;
	private Rect labelRect = new Rect();
	private Paint.FontMetricsInt fontMetrics;
	
	private ToggleGroupListener listener = null;
	
	public ToggleGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		bg = getResources().getDrawable(R.drawable.commands_toolbar_ipad_bcg);
		leftUp = getResources().getDrawable(R.drawable.left_button_normal);
		leftDown = getResources().getDrawable(R.drawable.left_button_checked);
		midUp = getResources().getDrawable(R.drawable.center_button_normal);
		midDown = getResources().getDrawable(R.drawable.center_button_checked);
		rightUp = getResources().getDrawable(R.drawable.right_button_normal);
		rightDown = getResources().getDrawable(R.drawable.right_button_checked);
		
		// From attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mine);
		// The defaults are 3 dp, 1.4 and 0.5.
		marginBg = a.getDimensionPixelSize(R.styleable.mine_toggleGroupBgMargin, (int)(MARGIN_BG_DEFAULT*
				this.getResources().getDisplayMetrics().density));
		ratioWidth = a.getFloat(R.styleable.mine_toggleGroupWidthRatio, RATIO_WIDTH_DEFAULT);
		ratioContent = a.getFloat(R.styleable.mine_toggleGroupContentRatio, RATIO_CONTENT_DEFAULT);
		a.recycle();
		
		// Only for non iconic labeling
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(0xffdddddd);
		labelPaint.setTypeface(Global.customFont);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Only the height spec is used. With height 40 and margin 3 a segment is 34 high, the
		// content is 17 (34 * 0.5), the segment width is 47 (34 * 1.4 truncated), and three
		// segments give a width of 147.
		int extVerticalSize = MeasureSpec.getSize(heightMeasureSpec);
		segmentHeight = extVerticalSize - marginBg * 2;
		iconWidth = (int)(segmentHeight * ratioContent);
		
		// The label text size equals the icon size, so both modes fill the same share of the
		// segment.
		labelPaint.setTextSize(iconWidth);
		
		segmentWidth = (int) (segmentHeight * ratioWidth);
		
		this.setMeasuredDimension(segmentWidth * segmentNum + marginBg * 2, extVerticalSize);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Draw base background
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
		
		// per segment
		for (int i = 0; i < segmentNum; i++)
		{
			// Draw the selected segment - background & contents
			if (i == 0)
			{
				if (selectedSegment == 0)
				{
					leftDown.setBounds(marginBg, marginBg, 
							marginBg + segmentWidth, marginBg + segmentHeight);
					leftDown.draw(canvas);
				}
				else
				{
					leftUp.setBounds(marginBg, marginBg,
							marginBg + segmentWidth, marginBg + segmentHeight);
					leftUp.draw(canvas);
				}
			}
			else if (i == segmentNum - 1)
			{
				if (selectedSegment == i)
				{
					// The last segment stretches to getWidth() - marginBg instead of its computed
					// right edge. With a single segment only the left piece is drawn, because the
					// first branch matches.
					rightDown.setBounds(i * segmentWidth + marginBg, marginBg,
							getWidth() - marginBg, marginBg + segmentHeight);
					rightDown.draw(canvas);
				}
				else
				{
					rightUp.setBounds(i * segmentWidth + marginBg, marginBg, 
							getWidth() - marginBg, marginBg + segmentHeight);
					rightUp.draw(canvas);
				}
			}
			else
			{
				if (selectedSegment == i)
				{
					midDown.setBounds(i * segmentWidth + marginBg, marginBg, 
							(i + 1) * segmentWidth + marginBg, marginBg + segmentHeight);
					midDown.draw(canvas);
				}
				else
				{
					midUp.setBounds(i * segmentWidth + marginBg, marginBg,
							(i + 1) * segmentWidth + marginBg, marginBg + segmentHeight);
					midUp.draw(canvas);
				}
			}
			
			// Draw icon
			if (isIconic)
			{
				if (icons != null)
				{
					// Icons are square, iconWidth on each side, and centred in their segment;
					// icons must hold one drawable for every segment.
					icons[i].setBounds((i * segmentWidth) + (segmentWidth - iconWidth)/2 + marginBg, 
							(segmentHeight - iconWidth)/2 + marginBg, 
							(i * segmentWidth) + (segmentWidth - iconWidth)/2 + iconWidth + marginBg, 
							(segmentHeight - iconWidth)/2 + iconWidth + marginBg);
					icons[i].draw(canvas);
				}
			}
			else // Draw label
			{
				if (labels != null)
				{
					labelRect.set(i * segmentWidth + marginBg, marginBg, 
							(i + 1) * segmentWidth + marginBg, segmentHeight + marginBg);
					
					fontMetrics = labelPaint.getFontMetricsInt();
					
					// Set vertical center
					int baseline = labelRect.top + 
			            (labelRect.bottom - labelRect.top - fontMetrics.bottom + fontMetrics.top) / 2 -
			            fontMetrics.top;
					canvas.drawText(labels[i], labelRect.centerX(), baseline, labelPaint);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// x / segmentWidth does not take the left margin into account, and the result is
			// clamped, so presses in the margins pick the first or last segment.
			int index = Math.max((int)event.getX()/segmentWidth, 0);
			index = Math.min(index, segmentNum-1);
	        // Pressing the segment that is already selected neither notifies the listener nor
	        // redraws.
	        if (index != selectedSegment)
	        {
	        	setCurrentToggle(index);
	        }
	    }
		// All events are consumed, though only DOWN acts.
		return true;
	}
	
	public void setToggleGroupListener(ToggleGroupListener listener)
	{
		this.listener = listener;
	}
	
	public void setToggleIcons(int[] iconIds)
	{
		isIconic = true;
		// One drawable is loaded per id, and the number of ids becomes the segment count.
		segmentNum = iconIds.length;
		icons = new Drawable[segmentNum];
		for (int i = 0; i < segmentNum; i++)
		{
			icons[i] = getResources().getDrawable(iconIds[i]);
		}
		invalidate();
	}
	
	public void setToggleLabels(String[] labels)
	{
		isIconic = false;
		segmentNum = labels.length;
		// A copy of the array is stored, so later changes to the caller's array are not shown.
		this.labels = labels.clone();
		invalidate();
	}
	
	public void setCurrentToggle(int index)
	{
		// Unlike a touch, a direct call notifies the listener even when index is already selected,
		// and index is not range checked.
		selectedSegment = index;
		if (listener != null)
		{
			listener.onGroupToggle(this, index);
		}
		invalidate();
	}

	// Listener Interface
	public interface ToggleGroupListener
	{
		public void onGroupToggle(ToggleGroup view, int index);
	}
}
