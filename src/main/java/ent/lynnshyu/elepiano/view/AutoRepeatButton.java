/*
 * Image button that, once held for 900 ms, keeps firing its click every 100 ms until released. A
 * touch-down posts the repeating task on the view's message queue and a touch-up removes it.
 */
package ent.lynnshyu.elepiano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import java.util.TimerTask;

public class AutoRepeatButton extends ImageButton {

    public AutoRepeatButton(Context context) {
        super(context);
    }

    public AutoRepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            postDelayed(mTask, 900);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(mTask);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs as a Runnable on the view's handler. Each run checks isPressed() before clicking and
     * reposting itself, so the chain stops once the press state is cleared.
     */
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            if (isPressed()) {
                performClick();
                postDelayed(this, 100);
            }
        }
    };

}
