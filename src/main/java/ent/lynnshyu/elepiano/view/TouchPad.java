/*
 * Shows a thumb drawable at a 2D position stored as two fractions from 0 to 1, and reports drags
 * as those fractions. Touch-down and move events pass through handleTouch, which clamps the finger
 * so the thumb stays fully inside the view. It then converts the clamped point to fractions,
 * redraws and notifies the listener. setValue sets the fractions without notifying anyone, and
 * onDraw reverses the same mapping.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.R;

public class TouchPad extends View {
	// constants
	private int THUMB_WIDTH = 32; // raw size
	private Drawable positionThumb;

	// settings
	private PadTouchListener listener;

	// structual variables
	private float percentX;
	private float percentY;

	public TouchPad(Context context, AttributeSet attrs) {
		super(context, attrs);
		positionThumb = getResources().getDrawable(R.drawable.touch_thumb);
		// The compound assignment casts back to int, so at density 2 the thumb becomes 64 px.
		THUMB_WIDTH *= getResources().getDisplayMetrics().density;
	}

	public void setValue(float pX, float pY) {
		percentX = pX;
		percentY = pY;
		invalidate();
	}

	public void handleTouch(float tX, float tY) {
		// The clamp uses half the thumb size as its limit, so the thumb centre stays at least
		// THUMB_WIDTH/2 from each edge.
		float clampedX = Math.min(Math.max(tX, THUMB_WIDTH / 2), getWidth()
				- THUMB_WIDTH / 2);
		float clampedY = Math.min(Math.max(tY, THUMB_WIDTH / 2), getHeight()
				- THUMB_WIDTH / 2);
		// The usable travel is the size minus one thumb. With width 464 and thumb 64, x 100 gives
		// (100-32)/400=0.17, and x 432 or more gives 1.
		percentX = (clampedX - THUMB_WIDTH / 2)
				/ (getWidth() - THUMB_WIDTH);
		percentY = (clampedY - THUMB_WIDTH / 2)
				/ (getHeight() - THUMB_WIDTH);
		invalidate();
		if (listener != null) {
			listener.padTouched(percentX, percentY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This is the inverse of handleTouch's mapping, so a fraction of 0 puts the thumb flush
		// with the left or top edge.
		int tX = (int) (percentX * (getWidth() - THUMB_WIDTH) + THUMB_WIDTH / 2);
		int tY = (int) (percentY * (getHeight() - THUMB_WIDTH) + THUMB_WIDTH / 2);
		positionThumb.setBounds(tX - THUMB_WIDTH / 2, tY - THUMB_WIDTH / 2, tX
				+ THUMB_WIDTH / 2, tY + THUMB_WIDTH / 2);
		positionThumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float tX = event.getX();
		float tY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			handleTouch(tX, tY);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			handleTouch(tX, tY);
		}
		// Returning true keeps the gesture's later events coming to this view, so drags are
		// tracked.
		return true;
	}

	public void setPadTouchListener(PadTouchListener listener) {
		this.listener = listener;
	}

	public interface PadTouchListener {
		public void padTouched(float x, float y);
	}
}
