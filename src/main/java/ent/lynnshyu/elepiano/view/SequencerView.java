/*
 * Draws one 16-step drum row from a Track's drumSequence and lets the user edit it by touch. A
 * step's entry is -1 when the step is off and otherwise a volume from 0 to 1, and the row shown
 * starts at Global.editingSequence * 16. onSizeChanged splits the width into 16 cells, caps the
 * slot width and prerenders four slot bitmaps. onDraw then places a slot and a volume bar in each
 * cell, and touchSequence edits the array and redraws.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.R;
import ent.lynnshyu.elepiano.engine.Track;

public class SequencerView extends View
{
	// Size Factors
	private float RATIO_HEIGHT = 1.4f;
	/**
	 * MARGIN_VERTICAL and MAX_SLOT_WIDTH start in dp and are scaled by screen density in the
	 * constructor; because MAX_SLOT_WIDTH is an int, the compound assignment truncates the
	 * product.
	 */
	private float MARGIN_VERTICAL = 4.0f;
	private int MAX_SLOT_WIDTH = 56;
	
	// Derived Sizes
	private float slotWidth;
	private float slotHeight;
	private float cellWidth;
	private float widthIncre;
	private float volumeBarWidth;
	
	// Images & Settings
	private Paint mPaint;

	private Bitmap bgNormal;
	private Bitmap bgNormal2;
	private Bitmap bgLighted;
	private Bitmap bgLighted2;

	
	private Track track = null;
	private Drawable volumeBarLight;
	private Drawable volumeBarBg;
	
	public SequencerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Setup image data
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				
		// Scale up by density
		MARGIN_VERTICAL *= this.getResources().getDisplayMetrics().density;
		MAX_SLOT_WIDTH *= this.getResources().getDisplayMetrics().density;
				
		
		volumeBarLight = getResources().getDrawable(R.drawable.bg_slider_light);
		volumeBarBg = getResources().getDrawable(R.drawable.bg_slider_dark);
	}
	
	private void generateImages()
	{
		// Prerenders the off and on slot images in both colours at the current slot size, so
		// onDraw only copies bitmaps; this must run again whenever slotWidth or slotHeight change.
		bgNormal = Bitmap.createBitmap((int)slotWidth, (int)slotHeight, Bitmap.Config.ARGB_8888);
		Canvas channelOffCanvas = new Canvas(bgNormal);
		Drawable channelOffDrawable = getResources().getDrawable(R.drawable.slot_blue_0);
		channelOffDrawable.setBounds(0, 0, (int)slotWidth, (int)slotHeight);
		channelOffDrawable.draw(channelOffCanvas);
		
		bgNormal2 = Bitmap.createBitmap((int)slotWidth, (int)slotHeight, Bitmap.Config.ARGB_8888);
		Canvas canvasGrid2 = new Canvas(bgNormal2);
		Drawable grid2Drawable = getResources().getDrawable(R.drawable.slot_red_0);
		grid2Drawable.setBounds(0, 0, (int)slotWidth, (int)slotHeight);
		grid2Drawable.draw(canvasGrid2);
		
		bgLighted = Bitmap.createBitmap((int)slotWidth, (int)slotHeight, Bitmap.Config.ARGB_8888);
		Canvas canvasLighted = new Canvas(bgLighted);
		Drawable lightedDrawable = getResources().getDrawable(R.drawable.slot_blue_1);
		lightedDrawable.setBounds(0, 0, (int)slotWidth, (int)slotHeight);
		lightedDrawable.draw(canvasLighted);
		
		bgLighted2 = Bitmap.createBitmap((int)slotWidth, (int)slotHeight, Bitmap.Config.ARGB_8888);
		Canvas canvasLighted2 = new Canvas(bgLighted2);
		Drawable lighted2Drawable = getResources().getDrawable(R.drawable.slot_red_1);
		lighted2Drawable.setBounds(0, 0, (int)slotWidth, (int)slotHeight);
		lighted2Drawable.draw(canvasLighted2);
	}
	
	public void setTrack(Track track)
	{
		this.track = track;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) 
	{
		// width / 16 is integer division. With width 1000 and density 1 the cell is 62, which is
		// wider than 56, so the slot is 56 wide and centred by widthIncre 3, 78 high (56 * 1.4
		// truncated), with a volume bar 26 wide.
		cellWidth = width/16;
		
		if (cellWidth > MAX_SLOT_WIDTH)
		{
			widthIncre = (cellWidth - MAX_SLOT_WIDTH) / 2.0f;
			slotWidth = MAX_SLOT_WIDTH;
		}
		else
		{
			widthIncre = 0;
			slotWidth = cellWidth;
		}
		
		slotHeight = (int)(slotWidth * RATIO_HEIGHT);
        volumeBarWidth = (int)(slotWidth * 0.48f);
        
		generateImages();
    }

	@Override
	protected void onDraw(Canvas canvas) 
	{
		if (track != null)
		{
			// The height of the drawn bar track, from 2 margins below the slots to 2 above the bottom
			float barHeight = (getHeight() - 4.0f * MARGIN_VERTICAL - slotHeight);
			for (int i=0; i<16; i++)
			{
				// draw grid
				if (track.drumSequence[Global.editingSequence*16+i] != -1.0f)
				{
					// Steps 0-3 and 8-11 use the first colour and steps 4-7 and 12-15 the second;
					// any entry other than -1 draws a lit slot.
					canvas.drawBitmap((i%8<4) ? bgLighted: bgLighted2, 
							            cellWidth*i + widthIncre, MARGIN_VERTICAL, mPaint);
				}
				else
				{
					canvas.drawBitmap((i%8<4) ? bgNormal: bgNormal2, 
							cellWidth*i + widthIncre, MARGIN_VERTICAL, mPaint);
				}
				
				// Draw Volume bars
				volumeBarBg.setBounds((int)(cellWidth*i + (cellWidth - volumeBarWidth)/2.0f),
						(int)(MARGIN_VERTICAL*2.0f + slotHeight),
						(int)(cellWidth*i + (cellWidth - volumeBarWidth)/2.0f + volumeBarWidth),
						(int)(getHeight() - MARGIN_VERTICAL*2.0f));
				volumeBarBg.draw(canvas);
				// The lit part starts (1 - volume) * barHeight below the bar top, so volume 1
				// fills the bar and volume 0 leaves it empty.
				volumeBarLight.setBounds((int)(cellWidth*i + (cellWidth - volumeBarWidth)/2.0f),
						(int)(MARGIN_VERTICAL*2.0f + slotHeight + 
								(1.0f - track.drumSequence[Global.editingSequence*16+i])*barHeight),
						(int)(cellWidth*i + (cellWidth - volumeBarWidth)/2.0f + volumeBarWidth),
						(int) (getHeight() - MARGIN_VERTICAL*2.0f));
				volumeBarLight.draw(canvas);
			}
		}
	}
	
	/**
	 * This reads track without a check, so setTrack must have been called before touches arrive.
	 */
	private void touchSequence(float tX, float tY, boolean moving)
	{
		// Index determined by position
		int indexX = Math.min(Math.max((int)(tX/cellWidth), 0), 15);
		
		// A press in the slot zone toggles the step between -1 and full volume 1. Drags across
		// this zone change nothing, so sliding a finger along it flips no slots.
		if (tY <= slotHeight + 2.0f*MARGIN_VERTICAL)
		{
			if (moving)
			{
				return;
			}
			
			// Only toggle the slot
			if (tX > indexX*cellWidth + widthIncre &&
					tX < indexX*cellWidth + widthIncre + slotWidth)
			{
				// Toggle sound: on/off
				if (track.drumSequence[Global.editingSequence*16+indexX] == -1.0f)
				{
					track.drumSequence[Global.editingSequence*16+indexX] = 1.0f;
				}
				else
				{
					track.drumSequence[Global.editingSequence*16+indexX] = -1.0f;
				}
			}
		}
		else // Determine Volume
		{
			float volumeBarHeight = (getHeight() - 3.0f*MARGIN_VERTICAL - slotHeight);
			float diff = tY - 2.0f*MARGIN_VERTICAL - slotHeight;
			// diff is measured from the bar top. With height 300, margin 4 and slot height 78 the
			// range is 210, so a touch at y 191 gives diff 105 and volume 0.5.
			float volume = 1.0f - (diff / volumeBarHeight);
			
			// Clamp
			volume = Math.max(volume, 0.0f);
			volume = Math.min(volume, 1.0f);
			
			// Only steps that are on take a volume; an off step stays at -1 until it is toggled.
			if (track.drumSequence[Global.editingSequence*16+indexX] >= 0)
			{
				track.drumSequence[Global.editingSequence*16+indexX] = volume;
			}
		}
		
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean flag = true;
		int action = event.getAction();
		// Masking removes the pointer index bits from the action. Actions other than DOWN and MOVE
		// go to the default View handling.
		int actionCode = action & MotionEvent.ACTION_MASK;
		if (actionCode == MotionEvent.ACTION_DOWN) 
		{
			// Directly handle the event and ignore the system default action
			touchSequence(event.getX(), event.getY(), false);
	    }
		else if (actionCode == MotionEvent.ACTION_MOVE)
		{
			// Directly handle the event and ignore the system default action
			touchSequence(event.getX(), event.getY(), true);	
		}
		else
		{
			flag = super.onTouchEvent(event);
		}
	    return flag;
	}
}
