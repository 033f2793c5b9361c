/*
 * Draws one column per track in Global.TRACK_NUM. Each column has a square pad coloured by the
 * track's state, with a smaller square button below it holding the track-type icon. It reads and
 * changes Track objects held by the TrackManager set through setTrackManager. Pressing a pad arms
 * or triggers that track, while moving to another column, lifting or cancelling releases
 * instant-control tracks. The button row keeps at most one selected column and reports it, or -1,
 * to the TrackPressListener. Drawing and touch handling both use the padWidth and buttonWidth
 * computed in onMeasure.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.R;
import ent.lynnshyu.elepiano.engine.Track;
import ent.lynnshyu.elepiano.manager.TrackManager;

public class TrackView extends View {
	/**
	 * Static, so it holds the height from the most recent measure of any instance.
	 */
	public static int trackViewHeight;

	// constants
	private final int MARGIN_DEFAULT = 8;
	/**
	 * The button side as a fraction of pad width; the icon is then RATIO_ICON_WIDTH of the button
	 * side.
	 */
	private final float RATIO_BUTTON_WIDTH = 0.8f;
	private final float RATIO_ICON_WIDTH = 0.4f;

	// icons
	private Drawable trackOff; // pad_2
	private Drawable trackReady;
	private Drawable trackOn; // pad_1
	private Drawable buttonOff;
	private Drawable buttonOn;
	private Drawable[] icons;

	// settings
	private int margin;
	private int padWidth;
	private int buttonWidth;
	// for the icons
	private int iconWidth;

	// structual variables
	private int curButton = -1;
	private int curPad = -1;

	// callback
	private TrackPressListener trackListener = null;
	private TrackManager trackManager = null;

	public TrackView(Context context, AttributeSet attrs) {
		super(context, attrs);

		trackOff = getResources().getDrawable(R.drawable.pad_2);
		trackReady = getResources().getDrawable(R.drawable.pad_0);
		trackOn = getResources().getDrawable(R.drawable.pad_1);
		buttonOff = getResources().getDrawable(R.drawable.btn_bg_normal);
		buttonOn = getResources().getDrawable(R.drawable.btn_bg_green);
		// The index is a track's trackType, in the same order as the rows in TrackTypeView.
		icons = new Drawable[7];
		icons[0] = getResources().getDrawable(R.drawable.icon_melody);
		icons[1] = getResources().getDrawable(R.drawable.icon_kit_kick);
		icons[2] = getResources().getDrawable(R.drawable.icon_kit_snare);
		icons[3] = getResources().getDrawable(R.drawable.icon_kit_hihat);
		icons[4] = getResources().getDrawable(R.drawable.icon_kit_cymbal);
		icons[5] = getResources().getDrawable(R.drawable.icon_kit_percussion);
		icons[6] = getResources().getDrawable(R.drawable.icon_kit_fx);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mine);
		margin = ta.getDimensionPixelSize(R.styleable.mine_marginTrackView,
				(int) (MARGIN_DEFAULT * getResources().getDisplayMetrics().density));
		ta.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (trackManager != null) {
			int increX = 0;
			// Draws nothing until a TrackManager is set.
			for (int i = 0; i < Global.TRACK_NUM; i++) {
				if (trackManager.getTrack(i).trackState == Track.TrackState.OFF) {
					trackOff.setBounds(increX, 0, increX + padWidth, padWidth);
					trackOff.draw(canvas);
				} else if (trackManager.getTrack(i).trackState == Track.TrackState.READY) {
					trackReady.setBounds(increX, 0, increX + padWidth,
							padWidth);
					trackReady.draw(canvas);
				} else if (trackManager.getTrack(i).trackState == Track.TrackState.ON) {
					trackOn.setBounds(increX, 0, increX + padWidth, padWidth);
					trackOn.draw(canvas);
				}
				// Only the column in curButton shows the highlighted button.
				if (i == curButton) {
					buttonOn.setBounds(increX + (padWidth - buttonWidth) / 2,
							padWidth + MARGIN_DEFAULT, increX + (padWidth - buttonWidth)
									/ 2 + buttonWidth, padWidth + MARGIN_DEFAULT
									+ buttonWidth);
					buttonOn.draw(canvas);
				} else {
					buttonOff.setBounds(increX + (padWidth - buttonWidth) / 2,
							padWidth + MARGIN_DEFAULT, increX + (padWidth - buttonWidth)
									/ 2 + buttonWidth, padWidth + MARGIN_DEFAULT
									+ buttonWidth);
					buttonOff.draw(canvas);
				}
				// A trackType of -1 means no type, so the button is drawn without an icon.
				int trackType = trackManager.getTrack(i).trackType;
				if (trackType != -1) {
					icons[trackType].setBounds(
							increX + (padWidth - iconWidth) / 2,
							padWidth + MARGIN_DEFAULT + (buttonWidth - iconWidth) / 2,
							increX + (padWidth - iconWidth) / 2 + iconWidth,
							padWidth + MARGIN_DEFAULT + (buttonWidth - iconWidth) / 2
									+ iconWidth);
					icons[trackType].draw(canvas);
				}
				// Each column advances by one pad plus the 8 px gap, the same step
				// getTrackByPosition divides by.
				increX += padWidth + MARGIN_DEFAULT;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dw = MeasureSpec.getSize(widthMeasureSpec);
		// The width is split into TRACK_NUM pads with 8 px gaps between them. With 4 tracks and dw
		// 424, padWidth is (424-24)/4=100, buttonWidth is 80, iconWidth is 32, and the height is
		// 100+8+80=188.
		padWidth = (dw - MARGIN_DEFAULT * (Global.TRACK_NUM - 1)) / Global.TRACK_NUM;
		buttonWidth = (int) (padWidth * RATIO_BUTTON_WIDTH);
		iconWidth = (int) (buttonWidth * RATIO_ICON_WIDTH);
		trackViewHeight = padWidth + MARGIN_DEFAULT + buttonWidth;
		setMeasuredDimension(dw, trackViewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Masking drops the pointer index bits, so only the action kind is compared.
		int actionCode = action & MotionEvent.ACTION_MASK;
		if (actionCode == MotionEvent.ACTION_DOWN) {
			// The pad row covers y below padWidth and the button row starts below padWidth +
			// MARGIN_DEFAULT, as drawn. Touches in between do nothing.
			if (event.getY() < padWidth) {
				pressPad(getTrackByPosition(event.getX()));
			} else if (event.getY() > padWidth + MARGIN_DEFAULT) {
				toggleButton(getTrackByPosition(event.getX()));
			}
		} else if (actionCode == MotionEvent.ACTION_MOVE) {
			// Sliding into another column releases the held pad, so a pad stays on only while the
			// finger remains over it.
			int curTrack = getTrackByPosition(event.getX());
			if (curTrack != curPad) {
				releasePads();
			}
		} else if (actionCode == MotionEvent.ACTION_UP
				|| actionCode == MotionEvent.ACTION_CANCEL) {
			releasePads();
		}
		return true;
	}

	public void setTrackManager(TrackManager trackManager) {
		this.trackManager = trackManager;
	}

	public void setTrackPressListener(TrackPressListener listener) {
		trackListener = listener;
	}

	private int getTrackByPosition(float tX) {
		// Column is x divided by (padWidth + MARGIN_DEFAULT), the step that onDraw draws the
		// columns at, clamped to 0..9. With padWidth 100, x=250 gives 2.
		return Math.min(Math.max((int) (tX / (padWidth + MARGIN_DEFAULT)), 0),
				Global.TRACK_NUM - 1);
	}

	private void pressPad(int trackIndex) {
		curPad = trackIndex;
		// curPad is recorded even without a manager, and the redraw happens even when the track
		// has no type.
		if (trackManager != null) {
			if (trackManager.getTrack(trackIndex).trackType != -1) {
				// An instant-control track plays immediately and is turned off again on release.
				// Other tracks go to READY, and their cursors are reset only if they are muted.
				if (trackManager.getTrack(trackIndex).instantControl) {
					trackManager.getTrack(trackIndex).trackState = Track.TrackState.ON;
					trackManager.getTrack(trackIndex).retrigger();
				} else {
					trackManager.getTrack(trackIndex).trackState = Track.TrackState.READY;
					if(trackManager.getTrack(trackIndex).muted()) {
						trackManager.getTrack(trackIndex).resetCursors();
					}
				}
			}
			invalidate();
		}
	}

	private void releasePads() {
		if (trackManager != null) {
			// Only instant-control tracks are switched off on release. For other tracks, curPad
			// keeps its value.
			if (curPad != -1 && trackManager.getTrack(curPad).trackType != -1
					&& trackManager.getTrack(curPad).instantControl) {
				trackManager.getTrack(curPad).trackState = Track.TrackState.OFF;
				invalidate();
				curPad = -1;
			}
		}
	}

	private void toggleButton(int trackIndex) {
		// Tapping the selected button again clears the selection, and the listener then receives
		// -1.
		if (curButton == trackIndex) {
			curButton = -1;
		} else {
			curButton = trackIndex;
		}
		invalidate();
		if (trackListener != null) {
			trackListener.onButtonPress(curButton);
		}
	}
	
	public void resetButtons() {
		// Clears the selection without calling the listener.
		curButton = -1;
		invalidate();
	}

	public interface TrackPressListener {
		void onButtonPress(int pos);
	}
}
