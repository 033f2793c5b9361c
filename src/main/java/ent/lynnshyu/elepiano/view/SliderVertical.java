/*
 * Draws a vertical slider whose square knob moves along a track, with the top standing for max and
 * the bottom for min. onDraw maps value to the knob's y position and lights the track from the
 * knob's centre down to the bottom margin. onTouchEvent maps a drag back to value with the inverse
 * formula. A drag starts only on a press inside the knob, and each accepted move reports to the
 * listener, while setValue only redraws.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.R;

public class SliderVertical extends View 
{
	private final float BG_WIDTH_RATIO = 0.25f;
	private final float THUMB_WIDTH_RATIO = 0.7f;
	private final float THUMB_HEIGHT_RATIO = 1.0f;
	private final int BG_MARGIN_DEFAULT = 8;
	
	private Drawable thumb;
	private Drawable bgLight;
	private Drawable bgBottom;
	
	private int viewWidth;
	private int viewHeight;
	private int thumbWidth;
	private int thumbHeight;
	private int bgWidth;
	private int marginBg;
	
	private float oldPosY;
	private float diffY;
	
	private float max = 1;
	private float min = 0;
	private int newPosY = 0;
	
	private float value = 0.5f;
	private boolean isTouchingThumb = false;
	
	private VerticalSliderListener sliderListener = null;
	
	public SliderVertical(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	    thumb = getResources().getDrawable(R.drawable.slider_knob);
		bgLight = getResources().getDrawable(R.drawable.bg_slider_light);
		bgBottom = getResources().getDrawable(R.drawable.bg_slider_dark);
		
		// From attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mine);
		// The track is inset at top and bottom by the sliderVerticalMargin attribute, which
		// defaults to 8 dp.
		marginBg = a.getDimensionPixelSize(R.styleable.mine_sliderVerticalMargin, (int)(BG_MARGIN_DEFAULT*
				this.getResources().getDisplayMetrics().density));
		a.recycle();
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) 
	{
		viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        bgWidth = (int)(viewWidth * BG_WIDTH_RATIO);
        thumbWidth = (int)(viewWidth * THUMB_WIDTH_RATIO);
        // The knob is 0.7 of the view width wide, and its height equals its width because the
        // ratio is 1.
        thumbHeight = (int)(thumbWidth * THUMB_HEIGHT_RATIO);
    }

	@Override
	protected void onDraw(Canvas canvas) 
	{
		float valuePerUnit = 100 * (max - min) / (viewHeight - thumbHeight);
		// The map is inverted so that larger values sit higher. With height 300, knob 70, min 0
		// and max 1 the travel is 230, so value 0.5 puts the knob top at 230 - 115 = 115.
		newPosY =  (int)(viewHeight - thumbHeight - ((value - min) / valuePerUnit) * 100);
		bgBottom.setBounds((viewWidth-bgWidth)/2,marginBg,
				(viewWidth+bgWidth)/2,viewHeight-marginBg);
		bgBottom.draw(canvas);
		
		bgLight.setBounds((viewWidth-bgWidth)/2,newPosY+thumbHeight/2,
				(viewWidth+bgWidth)/2,viewHeight-marginBg);
		bgLight.draw(canvas);
		thumb.setBounds((viewWidth-thumbWidth)/2,newPosY,(viewWidth+thumbWidth)/2,newPosY + thumbHeight);
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			float curPosY = Math.round(event.getY());
	        if(curPosY > newPosY && curPosY < newPosY + thumbHeight)
	        {
	        	oldPosY = curPosY;
	        	diffY = newPosY - oldPosY;
	        	isTouchingThumb = true;
	        }
	        invalidate();
	    }
		
	    if (event.getAction() == MotionEvent.ACTION_MOVE && isTouchingThumb) 
	    {
	    	float newY = Math.round(event.getY()) + diffY;
	        // Moves that place the knob top a full knob height above the view, or below its
	        // bottom, are ignored; others are clamped to min and max.
	        if(newY > -thumbHeight && newY < viewHeight)
	        {
	        	// The knob's distance above its lowest position is multiplied by the value per
	        	// pixel; newY 115 in the onDraw example gives back 0.5 before min is added.
	        	value = (100 * (max-min))/(viewHeight - thumbHeight) * 
	        			(viewHeight - thumbHeight - newY);
	        	value /= 100;
	        	value += min;
	        	
	        	if (value < min)
	        	{
	        		value = min;
	        	}
	        	if (value > max)
	        	{
	        		value = max;
	        	}
	        	
	        	invalidate();
	        	
	        	if (sliderListener != null)
				{
	        		sliderListener.onSliding(this, value);
				}
	        }
	    }
	    else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isTouchingThumb)
		{
			// A lift or a cancelled gesture ends the drag, so later MOVE events need a fresh grab.
			isTouchingThumb = false;
			invalidate();
		}
	    return true;
	}
	
	public void setValue(float value)
	{
		this.value = value;
		invalidate();
	}
	
	public float getValue()
	{
		return value;
	}
	
	public void setMax(float value)
	{
		max = value;
	}
	
	public float getMax()
	{
		return max;
	}
	
	public void setMin(float value)
	{
		min = value;
	}
	
	public float getMin()
	{
		return min;
	}
	
	/**
	 * Sets both bounds without redrawing, so the new range shows on the next draw.
	 */
	public void setParams(float max, float min)
	{
		this.max = max;
		this.min = min;
	}
		
	public void setSliderListener(VerticalSliderListener listener)
	{
		sliderListener = listener;
	}
	
	public interface VerticalSliderListener
	{
		public void onSliding(SliderVertical slider, float value);
	}
}
