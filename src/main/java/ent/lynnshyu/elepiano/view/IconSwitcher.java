/*
 * Custom view that cycles through a set of icons, one step per tap, and draws the current icon
 * inset by a padding over a stretched background. The background and padding come from XML
 * attributes, and the icons are supplied later through setItemIcons. Each touch-down advances the
 * index, wraps it to zero past the last icon, reports the new index to the listener and redraws.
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

public class IconSwitcher extends View {

    public interface IconSwitcherListener {
        public void onSwitch(IconSwitcher switcher, int item);
    }

    private IconSwitcherListener listener;

    private int itemNum;
    private Drawable[] icons;
    private Drawable bg;
    private int padding;

    private int currentItem;

    public IconSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mine);
        int rId = ta.getResourceId(R.styleable.mine_bgResId, R.drawable.btn_bg_normal);
        bg = getResources().getDrawable(rId);
        // Default padding is 14 dp in pixels, for example 28 px at density 2.0.
        padding = ta.getDimensionPixelSize(R.styleable.mine_iconSW_Padding, (int) (14f * getResources().getDisplayMetrics().density));
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bg.setBounds(0, 0, getWidth(), getHeight());
        bg.draw(canvas);
        if (icons != null) {
            // The icon is inset by the padding on all four sides. Before setItemIcons is called,
            // only the background is drawn.
            icons[currentItem].setBounds(padding, padding, getWidth() - padding, getHeight() - padding);
            icons[currentItem].draw(canvas);
        }
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public void setSwitchListener(IconSwitcherListener l) {
        listener = l;
    }

    public void setItemIcons(int[] icons) {
        itemNum = icons.length;
        this.icons = new Drawable[itemNum];
        for (int i = 0; i < itemNum; i++) {
            this.icons[i] = getResources().getDrawable(icons[i]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentItem++;
            // The index wraps around: with three icons it goes 0, 1, 2, 0.
            if (currentItem >= itemNum)
                currentItem = 0;
            if (listener != null)
                listener.onSwitch(this, currentItem);
            invalidate();
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture, but
        // only ACTION_DOWN changes anything.
        return true;
    }
}
