/*
 * Draws a step-sequencer grid of 16 columns across 24 pitch rows and lets a tap set or clear the
 * pitch of a column in the track's current 16-step slice. Each row's height is its key's relative
 * width from KeyboardView scaled by gridHeight, with pitch 23 in the top row, so the rows line up
 * with a keyboard laid on its side. onSizeChanged fixes the grid sizes and builds the note bitmap,
 * onDraw reads track.pitchSequence starting at Global.editingSequence * 16, and a touch writes
 * back into that same slice, where -1 marks an empty step.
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

public class PianoRollView extends View {
	private Paint mPaint;
	private int gridWidth, blackKeyWidth, gridHeight;
	private Bitmap noteB;
	Track track = null;

	public PianoRollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
	}

	private void generateImages() {

		noteB = Bitmap.createBitmap(gridWidth, blackKeyWidth, Bitmap.Config.ARGB_8888);
		Canvas noteCanvas = new Canvas(noteB);
		Drawable noteDrawable = getResources().getDrawable(R.drawable.note);
		noteDrawable.setBounds(0, 0, gridWidth, blackKeyWidth);
		noteDrawable.draw(noteCanvas);
	}

	public void setTrack(Track track) {
		this.track = track;
		this.invalidate();
	}

	public void drawBlacks(Canvas canvas) {
		float increment = 0;
		// Row i holds pitch 23 - i, so index walks the octave downward. For example, i = 0 gives
		// index 11, a white row 13/24 of gridHeight tall, and i = 1 gives index 10, a shaded black
		// row.
		for (int i = 0; i < KeyboardView.OCTAVE_LENGTH * 2; i++) {
			final int index = (KeyboardView.OCTAVE_LENGTH * 2 - 1 - i) % KeyboardView.OCTAVE_LENGTH;

			final float distance = (KeyboardView.BLACK_KEY_RELATIVE_WIDTH[index] * gridHeight);

			// draw blacks
			if (!KeyboardView.LOCATION_IS_WHITE_KEY[index]) {
				// The shaded band is blackKeyWidth tall, the same height as the note bitmap,
				// starting at the row's top edge.
				canvas.drawRect(0, increment, gridWidth * 20, increment + blackKeyWidth, mPaint);
			}
			increment += distance;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(0xFF000000);// line color
		canvas.drawLine(0, 0, gridHeight * 100, 0, mPaint);

		// Black key pattern
		mPaint.setColor(0xFF2D2D2D);
		drawBlacks(canvas);

		for (int i = 1; i < 16; i++) {

			// grid column line
			mPaint.setColor(0x77000000);
			canvas.drawLine(gridWidth * i, 0, gridWidth * i, gridHeight * 100,
					mPaint);

			// measure must be after the pattern drawing
			if ((i % 4) == 0) {
				// thick line divider
				mPaint.setColor(0xFF000000);// line color
				canvas.drawLine(gridWidth * i, 0, gridWidth * i, gridHeight * 100, mPaint);

			}
		}

		for (int i = 0; i < 14; i++) {

			if ((i % 7) == 4 || (i % 7) == 0) {
				canvas.drawLine(0, gridHeight * i, gridWidth * 16 * 8, gridHeight * i, mPaint);
			}

		}

		// Drawing the notes on board, we will draw 16 grids at a time
		for (int i = 0; i < 16; i++) {
			// This dereferences track, so setTrack must be called before the view first draws.
			final int slotNote = track.pitchSequence[Global.editingSequence * 16 + i];

			float increment = 0;
			// draw note if applicable
			if (slotNote != -1) {
				for (int n = 0; n < KeyboardView.OCTAVE_LENGTH * 2; n++) {
					final int index = (KeyboardView.OCTAVE_LENGTH * 2 - 1 - n)	% KeyboardView.OCTAVE_LENGTH;
					final float distance = (KeyboardView.BLACK_KEY_RELATIVE_WIDTH[index] * gridHeight);

					// Row offsets are summed the same way drawBlacks sums them. For example,
					// slotNote 22 stops at n = 1, after 13/24 of gridHeight.
					if (n == KeyboardView.OCTAVE_LENGTH * 2 - 1 - slotNote) {
						canvas.drawBitmap(noteB, gridWidth * i, (int)(increment), null);
						break;
					}

					increment += distance;
				}
			}

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// gridHeight depends on the screen height rather than h, and generateImages needs
		// gridWidth and blackKeyWidth, so it has to run after both are set.
		gridHeight = Global.screenHeight / KeyboardSideView.VIEW_HEIGHT_DIVISION;
		gridWidth = w / 16;
		blackKeyWidth = (int) (KeyboardView.BLACK_KEY_RELATIVE_WIDTH[1] * gridHeight);
		generateImages();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int scrollX = getScrollX();
		final int scrollY = getScrollY();

		// The touch is shifted by both scroll offsets, so the taps line up with the grid as drawn.
		event.offsetLocation(scrollX, scrollY);

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {

			int slotX = (int) (event.getX() / gridWidth);
			// Rows are BLACK_KEY_RELATIVE_WIDTH[index] * gridHeight tall, as drawBlacks draws them.
			// Row 0 is pitch 23, and a tap below the last row takes the last row.
			int slotY = 0;
			float rowBottom = 0;
			// For example, with gridHeight 48, a tap at y = 20 is below 26 and stops at slotY 0,
			// which is pitch 23.
			for (; slotY < 23; slotY++) {
				rowBottom += KeyboardView.BLACK_KEY_RELATIVE_WIDTH[(23 - slotY) % KeyboardView.OCTAVE_LENGTH] * gridHeight;
				if (event.getY() < rowBottom)
					break;
			}
			// Limit slot to the grid
			slotX = Math.min(Math.max(slotX, 0), 15);

			// Tapping the step's current pitch again clears it to -1. Any other pitch replaces the
			// one stored.
			if (track.pitchSequence[Global.editingSequence * 16 + slotX] != 23 - slotY)
				track.pitchSequence[Global.editingSequence * 16 + slotX] = 23 - slotY;
			else
				track.pitchSequence[Global.editingSequence * 16 + slotX] = -1;

			invalidate();
		}
		return true;
	}
}
