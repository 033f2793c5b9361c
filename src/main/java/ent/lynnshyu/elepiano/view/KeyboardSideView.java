/*
 * Draws a vertical strip of two octaves of piano keys seen from the side, with white keys stacked
 * top to bottom and black keys drawn over them. onMeasure fixes the size from the screen height,
 * onSizeChanged prerenders one white-key and one black-key bitmap at that size, and onDraw stamps
 * these bitmaps down the strip. The key geometry comes from shared tables on KeyboardView.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ent.lynnshyu.elepiano.Global;
import ent.lynnshyu.elepiano.R;

public class KeyboardSideView extends View {

    public int whiteKeyWidth;
    private final float RATIO_WIDTH_TO_HEIGHT = 3.2f;
    /**
     * The screen height is divided by this to get one white key's thickness, and the view is 14 of
     * those tall.
     */
    public static final int VIEW_HEIGHT_DIVISION = 13;
    private Bitmap blackKeyUpB, whiteKeyUpB;

    public KeyboardSideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void generateImages() {
        int blackKeyWidth, w, h;
        w = getWidth();
        // A black key's length is a fraction of the view width, while its thickness is a fraction
        // of a white key's thickness.
        h = (int) (w * KeyboardView.blackKeyRelativeHeight);
        blackKeyWidth = (int) (whiteKeyWidth * KeyboardView.BLACK_KEY_RELATIVE_WIDTH[1]);
        whiteKeyUpB = Bitmap.createBitmap(w, whiteKeyWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whiteKeyUpB);
        Drawable keyDrawable = getResources().getDrawable(R.drawable.keyh_white);
        keyDrawable.setBounds(0, 0, w, whiteKeyWidth);
        keyDrawable.draw(canvas);
        blackKeyUpB = Bitmap.createBitmap(h, blackKeyWidth, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(blackKeyUpB);
        keyDrawable = getResources().getDrawable(R.drawable.keyh_black_1);
        keyDrawable.setBounds(0, 0, h, blackKeyWidth);
        keyDrawable.draw(canvas);
    }

    public void drawBlacks(Canvas canvas) {
        int index;
        float increment = 0, dis;
        // Walks 24 note positions with the highest note at the top. Every position, white or
        // black, advances increment by its relative width times whiteKeyWidth, but a bitmap is
        // drawn only where the table marks a black key.
        for (int y = 0; y < 24; y++) {
            index = (23 - y) % KeyboardView.OCTAVE_LENGTH;
            dis = KeyboardView.BLACK_KEY_RELATIVE_WIDTH[index] * whiteKeyWidth;
            if (!KeyboardView.LOCATION_IS_WHITE_KEY[index]) {
                canvas.drawBitmap(blackKeyUpB, 0, increment, null);
            }
            increment += dis;
        }
    }

    public void drawWhites(Canvas canvas) {
        int index;
        float increment = 0;
        // White keys advance by exactly one key thickness each, without using the width table.
        for (int y = 0; y < 24; y++) {
            index = (23 - y) % KeyboardView.OCTAVE_LENGTH;
            if (KeyboardView.LOCATION_IS_WHITE_KEY[index]) {
                canvas.drawBitmap(whiteKeyUpB, 0, increment, null);
                increment += whiteKeyWidth;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmaps depend on getWidth() and on the whiteKeyWidth set in onMeasure, so they are
        // rebuilt on every size change.
        generateImages();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. For example, a screen height of 1040 gives whiteKeyWidth
        // 80, a height of 1120 and a width of 256.
        whiteKeyWidth = Global.screenHeight / KeyboardSideView.VIEW_HEIGHT_DIVISION;
        int h = whiteKeyWidth * 14;
        int w = (int) (whiteKeyWidth * RATIO_WIDTH_TO_HEIGHT);
        setMeasuredDimension(w, h);
    }

    Paint mPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        drawWhites(canvas);
        // Blacks are drawn after whites so they overlay them.
        drawBlacks(canvas);
    }

}
