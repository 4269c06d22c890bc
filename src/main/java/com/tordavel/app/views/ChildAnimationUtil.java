/*
 * Static helpers that slide every child of a ViewGroup in from, or out to, a far point, one after
 * another with a staggered delay. initDimens rescales the two shared offsets by screen density;
 * until it runs, the pixel defaults 15 and -13 are used. animateIn and animateOut use the same far
 * point for each child, so one reverses the other. Both cast each child's layout params to
 * MarginLayoutParams. When the child with id iv_seek_reward finishes sliding out, the whole layout
 * is set to GONE.
 */
package com.tordavel.app.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.app.util.MLog;
import com.tordavel.app.R;

/**
 * 说明:所有的操作动画
 */
public class ChildAnimationUtil {

    /**
     * Pixels subtracted from a child's right margin to get the X of its far point; shared by both
     * animations.
     */
    private static int rightOffset = 15;
    private static int bottomOffset = -13;

    /**
     * 初始化距离
     *
     * @param context
     */
    public static void initDimens(Context context) {
        // With density 3 this gives rightOffset 33 and bottomOffset -360, so the far point lies
        // above the laid-out spot.
        rightOffset = (int) (11 * context.getResources().getDisplayMetrics().density);
        bottomOffset = -(int) (120 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 依次显示
     *
     * @param layout
     * @param animDuration
     */
    public static void animateIn(final ViewGroup layout, int animDuration) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View childView = layout.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();
            // TranslateAnimation takes pixel deltas from the laid-out spot; e.g. rightMargin 100,
            // bottomMargin 200 and the density-3 offsets start the child at (67, -160) and end it
            // at (0, 0).
            TranslateAnimation animation = new TranslateAnimation(params.rightMargin - rightOffset, 0, bottomOffset + params.bottomMargin, 0);
            animation.setFillAfter(true);
            animation.setDuration(animDuration);
            // Delays are spread evenly over 0..100ms; a single child starts with no delay.
            // E.g. 5 children: 0, 25, 50, 75, 100.
            int startOffset = i * 100 / Math.max(1, layout.getChildCount() - 1);
            animation.setStartOffset(startOffset);
            animation.setInterpolator(new OvershootInterpolator(2F)); //从远处回来
            childView.startAnimation(animation);
        }
    }

    public static void animateOut(final ViewGroup layout, final int animDuration) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View childView = layout.getChildAt(i);
            MLog.i("devlog", "startAnimationsOut i:" + i + " view:" + childView);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();
            // The far point matches animateIn's start, so a child leaves along the path it came in
            // by.
            TranslateAnimation animation = new TranslateAnimation(0, params.rightMargin - rightOffset, 0, bottomOffset + params.bottomMargin);
            // fillAfter holds each child at the far point after the animation ends; without it the
            // children would snap back into view.
            animation.setFillAfter(true);
            animation.setDuration(animDuration);
            // Reverse order of animateIn: with 5 children delays are 125, 100, 75, 50, 25ms; a
            // single child waits 100ms.
            int startOffset = (layout.getChildCount() - i) * 100 / Math.max(1, layout.getChildCount() - 1);
            animation.setStartOffset(startOffset);
            animation.setInterpolator(new AnticipateInterpolator(2F)); //到远处去
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    MLog.i("devlog", "结束动画 view:" + childView + " id:" + childView.getId());
                    // Only the child with this id hides the layout; if no child carries it, the
                    // layout stays visible with its children held away.
                    if (childView.getId() == R.id.iv_seek_reward) {
                        layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            childView.startAnimation(animation);
        }
    }
}
