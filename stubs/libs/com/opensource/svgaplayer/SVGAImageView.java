// Stand-in for SVGAPlayer's SVGAImageView: times the animation's loops and tells its callback each step and when it finished.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private int loops = 0;
    private boolean clearsAfterStop = true;
    private FillMode fillMode = FillMode.Forward;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Number of times the animation plays; 0 plays it until stopped. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    /** Which frame stays after playback when the view is not cleared (no frame is drawn here). */
    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    /**
     * Plays the SVGADrawable set on this view: onStep for each frame, and onFinished after the
     * set number of loops.
     */
    public void startAnimation() {
        cancelAnimator();
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        final SVGADrawable svgaDrawable = (SVGADrawable) drawable;
        final SVGAVideoEntity videoItem = svgaDrawable.getVideoItem();
        svgaDrawable.setCleared(false);
        final int frames = videoItem == null ? 1 : videoItem.frames;
        ValueAnimator newAnimator = ValueAnimator.ofInt(0, frames - 1);
        newAnimator.setInterpolator(new LinearInterpolator());
        newAnimator.setDuration(videoItem == null ? 1000 : videoItem.loopDurationMs());
        newAnimator.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        newAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (callback != null) {
                    int frame = (Integer) animation.getAnimatedValue();
                    callback.onStep(frame, (frame + 1) / (double) frames);
                }
            }
        });
        newAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != animator || canceled) {
                    return;
                }
                animator = null;
                if (clearsAfterStop) {
                    svgaDrawable.setCleared(true);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator = newAnimator;
        newAnimator.start();
    }

    /** Stops playback without calling onFinished; clears the drawable when clearsAfterStop is set. */
    public void stopAnimation() {
        cancelAnimator();
        Drawable drawable = getDrawable();
        if (clearsAfterStop && drawable instanceof SVGADrawable) {
            ((SVGADrawable) drawable).setCleared(true);
        }
    }

    private void cancelAnimator() {
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    public enum FillMode {
        Backward,
        Forward
    }
}
