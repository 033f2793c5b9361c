/*
 * Draws a horizontal scroller whose thumb, half the view width by default, slides over a
 * background and stands for a float value between min and max. onSizeChanged fixes the sizes.
 * onDraw turns value into the thumb's x position, and onTouchEvent turns a drag back into value
 * with the inverse of the same linear map. A drag starts only on a press inside the thumb, and
 * each accepted move, like setValue, reports the new value to the listener.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.R;

/**
 * Horizontal scroller. The thumb's left edge travels over viewWidth - thumbWidth pixels, and
 * that travel maps linearly onto min..max.
 */
public class Scroller extends View 
{
	private Drawable thumb;
	private Drawable background;
	private int viewWidth;
	private int viewHeight;
	private int thumbWidth;
	private float oldPosX;
	private float diffX;
	private float max = 1;
	private float min = 0;
	private int newPosX = 0;
	private float value = 0;
	private boolean isTouchingThumb = false;
	
	private OnScrollListener scrollListener = null;
	
	public Scroller(Context context) 
	{
		this(context, null);
	}
	
	public Scroller(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	    thumb = getResources().getDrawable(R.drawable.scroller_thumb);
	    background = getResources().getDrawable(R.drawable.scroller_bg);
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) 
	{
		viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        // Every size change resets the thumb to half the width, so a ratio set by setThumbRatio is
        // lost if the view is resized afterwards.
        thumbWidth = (int) (viewWidth * 0.5f);
    }

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// valuePerUnit is the value change per hundred pixels of travel. With width 200, thumb
		// 100, min 0 and max 1 it is 1, so value 0.5 gives newPosX (0.5 / 1) * 100 = 50.
		float valuePerUnit = 100 * (max - min) / (viewWidth - thumbWidth);
		newPosX =  (int)(((value - min) / valuePerUnit) * 100);
		background.setBounds(0,0,viewWidth, viewHeight);
		background.draw(canvas);
		
		thumb.setBounds(newPosX,0,(newPosX + thumbWidth),viewHeight);
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			float curPosX = Math.round(event.getX());
	        // Only a press inside the thumb starts a drag. diffX keeps the grab offset so the
	        // thumb does not jump under the finger.
	        if(curPosX > newPosX && curPosX < newPosX + thumbWidth)
	        {
	        	oldPosX = curPosX;
	        	diffX = newPosX - oldPosX;
	        	isTouchingThumb = true;
	        }
	        invalidate();
	    }
		
	    if (event.getAction() == MotionEvent.ACTION_MOVE && isTouchingThumb) 
	    {
	    	float newX = Math.round(event.getX()) + diffX;
	        // Moves that would push the thumb wholly off either end are ignored, and smaller
	        // overshoots are clamped to min or max below.
	        if(newX > -thumbWidth && newX < viewWidth)
	        {
	        	// This is the inverse of the onDraw map: newX 50 in that example gives (100 * 1 /
	        	// 100 * 50) / 100 = 0.5 before min is added.
	        	value = ((100 * (max-min))/(viewWidth - thumbWidth) * newX)/100;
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
	        	
	        	if (scrollListener != null)
				{
	        		scrollListener.onScrolling(this, value);
				}
	        }
	    }
	    else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isTouchingThumb)
		{
			// A lift or a cancelled gesture ends the drag, so later MOVE events need a fresh grab.
			isTouchingThumb = false;
		}
	    // Every event is consumed, so the view keeps getting the rest of the gesture even after a
	    // press outside the thumb.
	    return true;
	}
	
	public void setThumbRatio(float ratio)
	{
		// This uses the current view width, so call it after layout. It then moves the thumb to
		// value 0 and notifies the listener.
		thumbWidth = (int)(viewWidth*ratio);
		setValue(0);
	}
	
	public void setValue(float value)
	{
		this.value = value;
		invalidate();
		if (scrollListener != null)
		{
			scrollListener.onScrolling(this, value);
		}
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
	
	public void setScrollListener(OnScrollListener listener)
	{
		scrollListener = listener;
	}
	
	
	public interface OnScrollListener
	{
		public void onScrolling(Scroller scroller, float value);
	}
}
