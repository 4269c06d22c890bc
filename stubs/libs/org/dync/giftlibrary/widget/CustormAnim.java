// Stand-in for LiveGiftLayout's CustormAnim: a gift row slides in from the left and fades out.
package org.dync.giftlibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class CustormAnim {
    private static final long DURATION_MS = 300;

    /** Slides a newly shown row in from the left. */
    public void startAnim(View row) {
        row.setAlpha(1f);
        row.setTranslationX(-row.getResources().getDisplayMetrics().widthPixels / 2f);
        row.animate().translationX(0).setDuration(DURATION_MS).setListener(null).start();
    }

    /** Fades a row out and then runs {@code end}. */
    public void endAnim(View row, final Runnable end) {
        row.animate().alpha(0f).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        }).start();
    }
}
