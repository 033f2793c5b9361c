package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.R;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Custom view class offers a two-octave keyboard view
 * 
 */
public class KeyboardView extends View {

	// 4 fingers touch!
	public static final int FINGERS = 4;

	/**
	 * Range for setWhiteKeysPerScreen(boolean). Notes 0..24 span 15 white keys, so at
	 * MAX_WHITES_PERSCREEN every white key fits across the view.
	 */
	public static final int MIN_WHITES_PERSCREEN = 8;
	public static final int MAX_WHITES_PERSCREEN = 15;
	public static final int DEFAULT_WHITES_PERSCREEN = 10;
	
	// These constants define the relative width for each key offset
	public static final float[] BLACK_KEY_RELATIVE_WIDTH = { 15f / 24f, 14f / 24f, 14f / 24f, 14f / 24f, 15f / 24f,
			13f / 24f, 14f / 24f, 14f / 24f, 14f / 24f, 14f / 24f, 14f / 24f, 13f / 24f };	

	/**
	 * Fraction of the view height covered by black keys. getNoteAtPosition treats touches below it
	 * as white-only.
	 */
	public static float blackKeyRelativeHeight = 7f / 12f;

	// This array allows calculation of accidental black keys on the fly
	// BLACK_KEY_RELATIVE_WIDTH is here with its cumulative sum
	static final int OCTAVE_LENGTH = 12;
	/**
	 * Running sum of BLACK_KEY_RELATIVE_WIDTH, giving each location's right edge in white-key
	 * widths. For example 15/24 + 14/24 = 29/24, and the last entry 168/24 = 7 is exactly one
	 * octave of white keys.
	 */
	static final float[] BLACK_KEY_RELATIVE_WIDTH_CUMULATIVE = { 15f / 24f,
			29f / 24f, 43f / 24f, 57f / 24f, 72f / 24f, 85f / 24f, 99f / 24f,
			113f / 24f, 127f / 24f, 141f / 24f, 155f / 24f, 168f / 24f };

	static final int WHITE_KEYS_PER_OCTAVE = 7;
	/**
	 * Indexed by semitone within the octave. Its seven true entries match WHITE_KEYS_PER_OCTAVE.
	 */
	public static final boolean[] LOCATION_IS_WHITE_KEY = { true, false, true,
			false, true, true, false, true, false, true, false, true };

	// Here are the index for the white keys within the array for a given white
	// key number
	static final int[] WHITE_KEY_NUMBER_TO_NOTE = { 0, 2, 4, 5, 7, 9, 11 };

	// And vice versa: here we can find the corresponding note given an offset
	static final int[] WHITE_KEY_NOTE_TO_NUMBER = { 0, -1, 1, -1, 2, 3, -1, 4,
			-1, 5, -1, 6, -1 };

	// This array keeps track of what keys are currently down and shows
	// them visually
	private boolean[] keyDownByTouch = new boolean[OCTAVE_LENGTH * 2+1];

	public int whiteKeysPerScreen = DEFAULT_WHITES_PERSCREEN;
	/**
	 * Set from the view width in onSizeChanged and setWhiteKeysPerScreen. It stays 0 until then.
	 */
	public int whiteKeyWidth;
	public int blackKeyWidth;
	public int blackKeyHeight;
	private KeyboardListener listener;

	/**
	 * Reverse of pointerIdToNote. A note stays down while its pointer set is non-empty. Keys may
	 * be -1 for touches off the keys.
	 */
	Map<Integer, Set<Integer>> noteToPointerIds = new TreeMap<Integer, Set<Integer>>();
	Map<Integer, Integer> pointerIdToNote = new TreeMap<Integer, Integer>();

	Paint mPaint = new Paint();
	Paint textPaint = new Paint();
	Rect tempRect = new Rect();
	
	private Drawable whiteUp;
	private Drawable whiteDown;
	private Drawable blackUp;
	private Drawable blackDown;

	/**
	 * Our interface for the Keyboard listener. controller will define the
	 * dispatch of the notes
	 */
	public interface KeyboardListener {
		/**
		 * Only called from pressNote, so noteNumber is always in 0..24. Releases only change
		 * drawing and are not passed to the listener.
		 */
		public void noteDown(int pointerId, int noteNumber);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		// don't use default style
		super(context, attrs);

		whiteUp = getResources().getDrawable(R.drawable.key_white_up);
		whiteDown = getResources().getDrawable(R.drawable.key_white_pressed);
		blackUp = getResources().getDrawable(R.drawable.key_black_up);
		blackDown = getResources().getDrawable(R.drawable.key_black_pressed);
		
		textPaint.setColor(0xFFCCCCCC);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Naturally there is a press and release note method
	 * */
	private void pressNote(final int pointerId, final int noteNumber) {
		// Drops -1 and anything past note 24, which also keeps keyDownByTouch (25 entries) in
		// bounds.
		if (noteNumber >= 0 && noteNumber <= OCTAVE_LENGTH * 2) {
			keyDownByTouch[noteNumber] = true;
			if (listener != null)
				listener.noteDown(pointerId, noteNumber);
			// Redraw just this key's rectangle, not the whole view.
			invalidate(getNoteRect(noteNumber));
		}
	}

	private void releaseNote(final int noteNumber) {
		if (noteNumber >= 0 && noteNumber <= OCTAVE_LENGTH * 2) {
			keyDownByTouch[noteNumber] = false;
			invalidate(getNoteRect(noteNumber));
		}
	}
	
	/**
	 * Clears all 25 notes and redraws everything. Used when the last finger lifts.
	 */
	private void releaseAllNote() {
		for (int i = 0; i <= OCTAVE_LENGTH * 2; i++) {
			keyDownByTouch[i] = false;
		}
		invalidate();
	}

	/**
	 * Left edge of each black key is the sum of the location widths before it. For example note 1
	 * starts at 15/24 of a white key. Drawn after the whites so the black keys overlap them.
	 */
	public void drawBlacks(Canvas canvas) {
		int increment = 0;
		for (int i = 0; i <= OCTAVE_LENGTH * 2; i++) {
			final int index = i % OCTAVE_LENGTH;
			final int distance = (int) (BLACK_KEY_RELATIVE_WIDTH[index] * whiteKeyWidth);

			if (!LOCATION_IS_WHITE_KEY[index]) {
				if (keyDownByTouch[i]) {
					blackDown.setBounds(increment, 0, increment + blackKeyWidth, blackKeyHeight);
					blackDown.draw(canvas);					
				} else {
					blackUp.setBounds(increment, 0, increment + blackKeyWidth, blackKeyHeight);
					blackUp.draw(canvas);
				}
			}
			// Note that this is cumulative
			increment += distance;
		}
	}

	public void drawWhites(Canvas canvas) {
		int increment = 0;
		for (int i = 0; i <= OCTAVE_LENGTH * 2; i++) {
			final int index = i % OCTAVE_LENGTH;

			if (LOCATION_IS_WHITE_KEY[index]) {
				if (keyDownByTouch[i]) {
					// The top C (note 24) is the 15th white key. At 15 per screen it runs to the
					// view's right edge to absorb the integer-division remainder. For example
					// width 1000 / 15 = 66, and the key covers 924..1000.
					if (i != OCTAVE_LENGTH * 2 || whiteKeysPerScreen != MAX_WHITES_PERSCREEN)
						whiteDown.setBounds(increment, 0, increment + whiteKeyWidth, getHeight());
					else 
						whiteDown.setBounds(increment, 0, getWidth(), getHeight());						
					whiteDown.draw(canvas);
				} else {		
					if (i != OCTAVE_LENGTH * 2 || whiteKeysPerScreen != MAX_WHITES_PERSCREEN)
						whiteUp.setBounds(increment, 0, increment + whiteKeyWidth, getHeight());
					else
						whiteUp.setBounds(increment, 0, getWidth(), getHeight());					
					whiteUp.draw(canvas);
				}
				// Note that this is cumulative
				increment += whiteKeyWidth;
			}
		}
	}

	/**
	 * @param note
	 *            The note number
	 * @return A rectangle that represent the note
	 */
	public Rect getNoteRect(int note) {
		// Callers pass 0..24. A negative note would index the tables with a negative remainder.
		int octave = note / OCTAVE_LENGTH;
		int index = note % OCTAVE_LENGTH;

		Rect r;
		if (LOCATION_IS_WHITE_KEY[index]) {
			// White: for example note 14 is octave 1, white number 1, so left = 8 * whiteKeyWidth.
			int whiteNumber = WHITE_KEY_NOTE_TO_NUMBER[index];
			float left = whiteKeyWidth
					* (whiteNumber + octave * WHITE_KEYS_PER_OCTAVE);
			r = new Rect((int) left, 0, (int) (left + whiteKeyWidth),
					getHeight());
		} else {
			// Black: the right edge comes from the cumulative table. For note 1, right = 29/24 and
			// left = 29/24 - 14/24 = 15/24 white widths, matching drawBlacks.
			float right = whiteKeyWidth
					* (BLACK_KEY_RELATIVE_WIDTH_CUMULATIVE[index] + octave
							* WHITE_KEYS_PER_OCTAVE);
			float left = right - whiteKeyWidth
					* BLACK_KEY_RELATIVE_WIDTH[index];
			r = new Rect((int) left, 0, (int) right,
					(int) (getHeight() * blackKeyRelativeHeight));
		}
		return r;
	}

	/**
	 * Get the pitch at the location note
	 * 
	 * @param x
	 * @param y
	 * @return the note index; -1 if the white note is either < 0 or > 24
	 */
	public int getNoteAtPosition(float x, float y) {
		// -1 means no key.
		int ret = -1;

		// how far are we into the octave spanning set of keys
		float relativeWidth = (x / whiteKeyWidth) % WHITE_KEYS_PER_OCTAVE;

		// which octave are we in
		int octave = (int) (x / whiteKeyWidth) / WHITE_KEYS_PER_OCTAVE;

		// The lower part of the keyboard only holds white keys
		if (x > 0 && x < whiteKeyWidth * MAX_WHITES_PERSCREEN && y > 0 && y < getHeight()
				&& y > blackKeyRelativeHeight * getHeight()) {

			// The lower band holds only white keys, so the note follows from x alone.
			ret = getWhiteNoteAtPosition(x);
			if (ret > OCTAVE_LENGTH * 2 || ret < 0)
				ret = -1;
			
		} else {
			// The first location whose right edge lies beyond the touch is the key under it. White
			// locations, and the black one past the top C, fall back to the white lookup.
			for (int location = 0; location < BLACK_KEY_RELATIVE_WIDTH_CUMULATIVE.length; location++) {
				if (relativeWidth < BLACK_KEY_RELATIVE_WIDTH_CUMULATIVE[location]) {
					if (LOCATION_IS_WHITE_KEY[location] || location + octave * OCTAVE_LENGTH > OCTAVE_LENGTH * 2) {
						ret = getWhiteNoteAtPosition(x);
						if (ret > OCTAVE_LENGTH * 2 || ret < 0)
							ret = -1;
					} else {
						ret = location + octave * OCTAVE_LENGTH;
					}
					break;
				}

			}
		}
		return ret;
	}

	/**
	 * For example x = 9.5 white widths gives octave 1, white number 2, so note 4 + 12 = 16. The
	 * clamps keep the table index in 0..6.
	 */
	public int getWhiteNoteAtPosition(float x) {
		int octave = (int) (x / whiteKeyWidth) / WHITE_KEYS_PER_OCTAVE;
		int whiteNumber = (int) (x / whiteKeyWidth)
				% WHITE_KEYS_PER_OCTAVE;
		whiteNumber = Math.max(whiteNumber, 0);
		whiteNumber = Math.min(whiteNumber, WHITE_KEYS_PER_OCTAVE - 1);
		return WHITE_KEY_NUMBER_TO_NOTE[whiteNumber] + octave
				* OCTAVE_LENGTH;
	}

	/**
	 * keyNum must be non-zero and is not checked against MIN/MAX. Before layout only the count is
	 * stored, and onSizeChanged applies it.
	 */
	public void setWhiteKeysPerScreen(int keyNum) {
		whiteKeysPerScreen = keyNum;
		if (getWidth() > 0) {
			whiteKeyWidth = getWidth() / whiteKeysPerScreen;
			updateBlackKeyDimension();
			invalidate();
		}
	}

	/**
	 * true widens the view by one key (narrower keys), false removes one. Both stay within
	 * MIN..MAX.
	 */
	public void setWhiteKeysPerScreen(boolean direction) {

		if (direction) {
			if (whiteKeysPerScreen < MAX_WHITES_PERSCREEN)
				whiteKeysPerScreen++;
		} else {
			if (whiteKeysPerScreen > MIN_WHITES_PERSCREEN)
				whiteKeysPerScreen--;
		}

		if (getWidth() > 0) {
			whiteKeyWidth = getWidth()	/ whiteKeysPerScreen;
			updateBlackKeyDimension();
			invalidate();
		}
	}
	
	/**
	 * For example 10 / 15 = 0.667.
	 */
	public float getWhiteKeyRatio() {
		return (float) whiteKeysPerScreen / MAX_WHITES_PERSCREEN;
	}

	/**
	 * Width of the white keys beyond the current screen count. For example 10 per screen leaves 5
	 * * whiteKeyWidth.
	 */
	public int getRestWidth() {
		return whiteKeyWidth * (MAX_WHITES_PERSCREEN - whiteKeysPerScreen);
	}


	public void setKeyboardListener(final KeyboardListener keyboardListener) {
		listener = keyboardListener;
	}

	/**
	 * Every black key uses location 1's width (14/24 of a white key).
	 */
	private void updateBlackKeyDimension() {

		blackKeyHeight = (int) (getHeight() * blackKeyRelativeHeight);

		// no need to compute a black key width at every octave
		// just use the width of the first black key as reference
		blackKeyWidth = (int) (BLACK_KEY_RELATIVE_WIDTH[1] * whiteKeyWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// Integer division, so up to whiteKeysPerScreen - 1 pixels are left at the right.
		whiteKeyWidth = w / whiteKeysPerScreen;
		updateBlackKeyDimension();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);

		// Whites first so the black keys paint over them.
		drawWhites(canvas);
		drawBlacks(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The keys are drawn shifted by the scroll, so touches are shifted into key coordinates.
		event.offsetLocation(getScrollX(), 0);
		int action = event.getAction();
		// The pointer index sits in the high bits and is masked off here.
		int actionCode = action & MotionEvent.ACTION_MASK;

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN: {
			// 1st finger touch
			final int pointerId = event.getPointerId(0);
			// Only pointer ids 0..3 are tracked. Other fingers are ignored throughout.
			if (pointerId < FINGERS) {
				final int note = getNoteAtPosition(event.getX(0),	event.getY(0));
				// May record -1 when off the keys. pressNote then does nothing.
				pointerIdToNote.put(pointerId, note);

				if (noteToPointerIds.get(note) == null) {
					noteToPointerIds.put(note, new TreeSet<Integer>());
				}
				noteToPointerIds.get(note).add(pointerId);
				pressNote(pointerId, note);
			}
			}  break;

			// Multi-touch
		case MotionEvent.ACTION_POINTER_DOWN:{ // 2nd...4th finger touches
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId < FINGERS && pointerId >= 0) {
				final int note = getNoteAtPosition(event.getX(pointerIndex),	event.getY(pointerIndex));
				pointerIdToNote.put(pointerId, note);

				if (noteToPointerIds.get(note) == null) {
					noteToPointerIds.put(note, new TreeSet<Integer>());
				}
				noteToPointerIds.get(note).add(pointerId);
				// A second finger landing on a held note does not retrigger it.
				if (noteToPointerIds.get(note).size() == 1) {
					pressNote(pointerId, note);
				}
			}
			}break;
			
		case MotionEvent.ACTION_MOVE: {
			for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
				final int pointerId = event.getPointerId(pointerIndex);
				if (pointerId < FINGERS && (pointerIndex >= 0)) {
					final int x = (int) event.getX(pointerIndex);
					final int y = (int) event.getY(pointerIndex);
					final int newNote = getNoteAtPosition(x, y);
					// Relies on every pointer with id < FINGERS having been recorded at its down
					// event.
					final int oldNote = pointerIdToNote.get(pointerId);

					// check if the note is moving through the keyboard
					if (newNote != oldNote) {

						// Remove from previous slot
						pointerIdToNote.remove(pointerId);
						if (noteToPointerIds.get(oldNote) == null) {
							noteToPointerIds.put(oldNote, new TreeSet<Integer>());
						}
						noteToPointerIds.get(oldNote).remove(pointerId);

						// If no one is holding the note, release it.
						if (noteToPointerIds.get(oldNote).size() == 0) {
							// Release only when the last finger leaves the note.
							releaseNote(oldNote);
						}

						// Press the new one
						pointerIdToNote.put(pointerId, newNote);

						if (noteToPointerIds.get(newNote) == null) {
							noteToPointerIds.put(newNote,new TreeSet<Integer>());
						}
						noteToPointerIds.get(newNote).add(pointerId);

						// Press only if no other finger already holds the new note.
						if (noteToPointerIds.get(newNote).size() == 1) {
							pressNote(pointerId, newNote);
						}
					}
				}
			}
			}break;

		// All fingers are up, or the gesture is cancelled, so every note and both maps are reset.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// last finger up
			releaseAllNote();
			pointerIdToNote.clear();
			noteToPointerIds.clear();}break;

			// release finger and let go
		case MotionEvent.ACTION_POINTER_UP: {
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId < FINGERS) {
				// The note is the one recorded for this pointer at its down or its last move.
				final int note = pointerIdToNote.get(pointerId);
				// Remove the pointer
				pointerIdToNote.remove(pointerId);
				
				if (noteToPointerIds.get(note) == null) {
					noteToPointerIds.put(note, new TreeSet<Integer>());
				}

				noteToPointerIds.get(note).remove(pointerId);

				// No one is still holding the note down - release it
				if (noteToPointerIds.get(note).size() == 0) {
					releaseNote(note);
				}
			}
			break;
		}

		// Actions not handled above go to View's default handling.
		default:
			return super.onTouchEvent(event);
		}
		// Consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}
}
