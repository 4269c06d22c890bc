/*
 * A View that, on a touch down, asks its callback whether to open and, if so, calls open and
 * consumes the event; all other events go to the default View handling.
 */
package com.tordavel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SectorMenuView extends View {


    private TouchCallback callback;

    public SectorMenuView(Context context) {
        this(context, null);
    }

    public SectorMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The callback must be set through setCallback before a down event arrives, as it is
            // used here without a null check.
            if (callback.shouldOpen()) {
                this.callback.open();
                // Returning true on down claims the gesture, so its later move and up events come
                // back to this view.
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        }
        return super.onTouchEvent(event);
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    public interface TouchCallback {
        boolean shouldOpen();

        void open();


    }

}
