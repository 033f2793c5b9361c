/*
 * View acting as an on/off toggle. It paints one of two backgrounds depending on its checked flag
 * and draws a single icon on top, inset by a padding. The code-only constructor uses fixed
 * drawables and a 12 dp padding, while the XML constructor reads the icon, both backgrounds and
 * the padding from styled attributes. Each touch-down flips the flag, tells the listener the new
 * state and redraws. setChecked sets the state without calling the listener.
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

public class IconToggleButton extends View {

    public interface IconToggleButtonListener {
        public void onToggle(IconToggleButton toggleButton, boolean checked);
    }

    private IconToggleButtonListener listener;

    private Drawable bgNormal, bgChecked;
    private Drawable icon;
    private boolean checked;
    private int padding;

    public IconToggleButton(Context context) {
        super(context);
        // These built-in drawables are what the effector panel's code-created toggles get, since
        // it uses this constructor.
        icon = getResources().getDrawable(R.drawable.icon_power);
        bgNormal = getResources().getDrawable(R.drawable.btn_bg_normal);
        bgChecked = getResources().getDrawable(R.drawable.btn_bg_green);
        padding = (int) (12f * getResources().getDisplayMetrics().density);
    }

    public IconToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mine);
        // The icon attribute has no real resource as a fallback (-1 is passed to getDrawable), so
        // layouts using this constructor are expected to set it.
        int rId = ta.getResourceId(R.styleable.mine_iconId, -1);
        icon = getResources().getDrawable(rId);
        rId = ta.getResourceId(R.styleable.mine_bgResId, R.drawable.btn_bg_normal);
        bgNormal = getResources().getDrawable(rId);
        rId = ta.getResourceId(R.styleable.mine_bgCheckResId, R.drawable.btn_bg_green);
        bgChecked = getResources().getDrawable(rId);
        padding = ta.getDimensionPixelSize(R.styleable.mine_iconSW_Padding, (int) (12f * getResources().getDisplayMetrics().density));
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (checked) {
            bgChecked.setBounds(0, 0, getWidth(), getHeight());
            bgChecked.draw(canvas);
        } else {
            bgNormal.setBounds(0, 0, getWidth(), getHeight());
            bgNormal.draw(canvas);
        }
        // Whichever background is drawn, the icon is drawn after it so it sits on top.
        icon.setBounds(padding, padding, getWidth() - padding, getHeight() - padding);
        icon.draw(canvas);
    }

    public void setToggleListener(IconToggleButtonListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press flips the state. Moves and releases are consumed with no effect.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (checked) {
                checked = false;
                if (listener != null)
                    listener.onToggle(this, false);
            } else {
                checked = true;
                if (listener != null)
                    listener.onToggle(this, true);
            }
            invalidate();
        }
        return true;
    }

    /**
     * Used to mirror external state into the button. Unlike a tap, it does not notify the
     * listener, so syncing from the model does not write back into it.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }


}
