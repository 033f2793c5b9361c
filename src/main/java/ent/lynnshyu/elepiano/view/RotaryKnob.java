/*
 * Draws a knob that the user turns by dragging and reports its value in the range given by
 * setParams. The value is kept normalized from 0 to 1 and drawn as a pointer bitmap rotated from
 * -135 to +135 degrees over a background bitmap. The drag is measured as the change in x - y since
 * the finger went down.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.R;

public class RotaryKnob extends View {
	
	private final float ANGLE_MAX = 135;
	private final float ANGLE_MIN = -135;
	private float max = 1;
	private float min = 0;
	/**
	 * The value is normalized, where 0 means min and 1 means max.
	 */
	private float value = 0.5f;
	private float sensitivity;
	private Bitmap knobBottomB;
	private Bitmap knobPointerB;
	private Matrix rotaryMatrix = new Matrix();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF lightRectF = new RectF();
	public int viewWidth;

	public interface KnobListener {
		public void onKnobRotating(RotaryKnob knob, float value);
	}
	private KnobListener knobListener = null;

	private float xyAtTouch;
	private float valueAtTouch;

	public RotaryKnob(Context context) {
		super(context);
		// A change of 100 dp in x - y sweeps the full range, whatever the screen density.
		sensitivity = 0.01f / getResources().getDisplayMetrics().density;	
	}

	public RotaryKnob(Context context, AttributeSet attrs) {
		super(context, attrs);
		sensitivity = 0.01f / getResources().getDisplayMetrics().density;
	}
	
	private void generateImages() {

		knobBottomB = Bitmap.createBitmap(viewWidth, viewWidth, Bitmap.Config.ARGB_8888);
		Canvas knobBottomCanvas = new Canvas(knobBottomB);
		Drawable knobBottomDrawable = getResources().getDrawable(R.drawable.knob_bg);
		knobBottomDrawable.setBounds(0, 0, viewWidth, viewWidth);
		knobBottomDrawable.draw(knobBottomCanvas);
		
		knobPointerB = Bitmap.createBitmap(viewWidth, viewWidth, Bitmap.Config.ARGB_8888);
		Canvas knobPointerCanvas = new Canvas(knobPointerB);
		Drawable knobPointerDrawable = getResources().getDrawable(R.drawable.knob_point);
		knobPointerDrawable.setBounds(0, 0, viewWidth, viewWidth);
		knobPointerDrawable.draw(knobPointerCanvas);
	}
	
	/**
	 * The arguments are ordered max first, then min. The normalized value is left unchanged, so
	 * getValue maps it into the new range.
	 */
	public void setParams(float max, float min) {
		this.max = max; 
		this.min = min;
	}
	
	/**
	 * Out-of-range input is clamped to an end. Otherwise it is normalized, so with min 0 and max
	 * 10 a value of 5 is stored as 0.5.
	 */
	public void setValue(float value) {
		if (value < min)
			this.value = 0;
		else if (value > max)
			this.value = 1;
		else 
			 this.value =(value - min) / (max - min);
		invalidate();
	}	
	
	public float getValue() {
		return min + value * (max - min);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {	
		viewWidth = this.getWidth();
		lightRectF.set(0, 0, viewWidth, viewWidth);
		generateImages();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(knobBottomB, 0, 0, mPaint);
		// This maps 0 to -135 degrees, 0.5 to 0 degrees and 1 to +135 degrees.
		float degree = (ANGLE_MAX - ANGLE_MIN) * value + ANGLE_MIN;
		rotaryMatrix.setRotate(degree, viewWidth / 2, viewWidth / 2);
		canvas.drawBitmap(knobPointerB, rotaryMatrix, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Storing the starting x - y and value makes each move relative, so the knob does not
			// jump to the finger. Moving right or up increases the value.
			xyAtTouch = event.getX() - event.getY();
			valueAtTouch = value;
			
			break;
		case MotionEvent.ACTION_MOVE:
			float xy = event.getX() - event.getY();
			float delta = (xy - xyAtTouch);
			
			value = valueAtTouch + sensitivity * delta;
			value = Math.min(value, 1);
			value = Math.max(value, 0);
			
			invalidate();
			if (knobListener != null)
				knobListener.onKnobRotating(this, getValue());
			break;
		}
		return true;
	}

	public void setKnobListener(KnobListener listener) {
		knobListener = listener;
	}
}
