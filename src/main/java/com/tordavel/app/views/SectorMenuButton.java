/*
 * A RelativeLayout that logs touch down, move and up actions, then leaves all handling to
 * RelativeLayout, so the logging never changes which events it consumes.
 */
package com.tordavel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.app.util.MLog;

public class SectorMenuButton extends RelativeLayout {

    public SectorMenuButton(Context context) {
        this(context, null);
    }

    public SectorMenuButton(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as cancel, pass through without being logged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            MLog.i("devlog", "ACTION_DOWN");
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            MLog.i("devlog", "ACTION_MOVE");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            MLog.i("devlog", "ACTION_UP");
        }
        return super.onTouchEvent(event);
    }

}
