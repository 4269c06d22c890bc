// Stand-in for yhao FloatWindow: one floating view added through the WindowManager, sized and placed by screen ratios, draggable.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public final class FloatWindow {
    /** Ratio of the screen width. */
    private static final int SCREEN_WIDTH = 0;
    /** Move types below this cannot be dragged. */
    private static final int MOVE_ACTIVE = 2;
    /** After a drag the window slides to the nearer side edge. */
    private static final int MOVE_SLIDE = 3;

    private static B current;

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** Removes the floating window, if one is shown. */
    public static void destroy() {
        if (current != null) {
            current.remove();
            current = null;
        }
    }

    public static final class B {
        private final Context context;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private View view;
        private int moveType = MOVE_SLIDE;
        private int slideLeftMargin;
        private int slideRightMargin;
        private long moveDuration = 300;
        private TimeInterpolator moveInterpolator;

        B(Context context) {
            this.context = context;
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        private int screenSize(int screenType) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return screenType == SCREEN_WIDTH ? metrics.widthPixels : metrics.heightPixels;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        /** Left edge at {@code ratio} of the screen width (type 0) or height (type 1). */
        public B setX(int screenType, float ratio) {
            params.x = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setY(int screenType, float ratio) {
            params.y = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            params.width = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            params.height = (int) (screenSize(screenType) * ratio);
            return this;
        }

        /** How the window may be dragged; for the slide type the margins are kept from the side edges. */
        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.moveDuration = duration;
            this.moveInterpolator = interpolator;
            return this;
        }

        /**
         * True keeps the window shown while the app is in the background. The app only passes
         * true; the window here always stays until destroy(), whatever is passed.
         */
        public B setDesktopShow(boolean show) {
            return this;
        }

        /** Shows the window, replacing the one shown before. */
        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            destroy();
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.format = PixelFormat.RGBA_8888;
            params.gravity = Gravity.TOP | Gravity.START;
            // No permission is checked or asked for here, though yhao FloatWindow asks through
            // FloatActivity first; without the overlay permission this addView throws
            // BadTokenException.
            windowManager.addView(view, params);
            current = this;
            if (moveType >= MOVE_ACTIVE) {
                view.setOnTouchListener(new DragListener());
            }
        }

        void remove() {
            if (view != null && view.getParent() != null) {
                windowManager.removeView(view);
            }
        }

        private void updatePosition() {
            if (view.getParent() != null) {
                windowManager.updateViewLayout(view, params);
            }
        }

        /** Drags the window; a touch that does not move stays a click. */
        private final class DragListener implements View.OnTouchListener {
            private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                            dragging = true;
                            v.setPressed(false);
                        }
                        if (dragging) {
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            updatePosition();
                        }
                        return dragging;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only the slide type moves after a drag here. In yhao FloatWindow the
                        // back type (4) returns to where the drag began, but in this stub it stays
                        // where it was dropped.
                        if (dragging && moveType == MOVE_SLIDE) {
                            slideToEdge(v);
                        }
                        return dragging;
                    default:
                        return false;
                }
            }

            private void slideToEdge(View v) {
                int screenWidth = screenSize(SCREEN_WIDTH);
                boolean toLeft = params.x + v.getWidth() / 2 < screenWidth / 2;
                int endX = toLeft ? slideLeftMargin : screenWidth - v.getWidth() - slideRightMargin;
                ValueAnimator animator = ValueAnimator.ofInt(params.x, endX);
                animator.setDuration(moveDuration);
                if (moveInterpolator != null) {
                    animator.setInterpolator(moveInterpolator);
                }
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.x = (Integer) animation.getAnimatedValue();
                        updatePosition();
                    }
                });
                animator.start();
            }
        }
    }
}
