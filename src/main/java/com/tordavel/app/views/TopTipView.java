/*
 * A banner that shows a chat message's sender and text over the top of an activity and then slides
 * away. showInActivity must run first: it inflates a layout into this view and adds the view to
 * the activity's content frame. showMessage then finds the child views, fills them from the
 * message and plays the top-in animation; when that ends, message 1 is posted to the handler after
 * duration ms and runs animateOut, whose end calls dismiss to remove the view. An upward fling
 * starts animateOut early. The shown flag follows this cycle for callers through isShowing.
 */
package com.tordavel.app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DensityUtil;

public class TopTipView extends FrameLayout implements GestureDetector.OnGestureListener {

    private TextView nicknameView;
    private TextView contentView;
    private ImageView avatarView;
    private TextView ageView;
    private TextView levelView;

    private ViewGroup container;
    /**
     * Fixed at 1, so the auto-hide timer is always scheduled after the in-animation.
     */
    private final int mode = 1;

    /**
     * Milliseconds the banner stays after sliding in; setDuration changes it for the next show.
     */
    private int duration = 3000;
    private boolean shown = false;

    /**
     * The no-argument Handler runs on the looper of the thread that builds this view; message 1
     * starts the hide.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                animateOut();
            }
        }
    };
    private ImageLoader avatarLoader = new ImageLoader(-1);
    private GestureDetector gestureDetector;

    public TopTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Events passed to this detector come back through the gesture callbacks below, of which
        // only onFling acts.
        gestureDetector = new GestureDetector(getContext(), this);
    }

    public TopTipView(Context context) {
        this(context, null);
    }

    public TopTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void showInActivity(int layoutResId, AppCompatActivity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dp2px(8.0F);
        params.rightMargin = DensityUtil.dp2px(8.0F);
        params.topMargin = DensityUtil.dp2px(3.0F);
        // With this view as root, inflate attaches the layout to it and returns this view, so the
        // banner itself joins the content frame.
        View toastRoot = LayoutInflater.from(getContext()).inflate(layoutResId, this);
        // Kept so dismiss can remove the view later.
        container = (ViewGroup) activity.findViewById(android.R.id.content);
        container.addView(toastRoot, params);
    }

    public void showMessage(final ChatMsgDM message) {
        // The lookups happen here, so the inflated layout must contain all five ids.
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        contentView = (TextView) findViewById(R.id.tv_content);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        ageView = (TextView) findViewById(R.id.tv_age);
        levelView = (TextView) findViewById(R.id.tv_level);
        nicknameView.setText(message.getSender().getNickname());
        if (message.isImage()) {
            contentView.setText(R.string.send_a_picture);
        } else if (message.isAudio()) {
            contentView.setText(R.string.send_a_audio);
        } else {
            contentView.setText(message.getTextContent());
        }
        ageView.setText(message.getSender().getAge() + "");
        // Sex value 1 selects ageView and clears levelView; any other value does the opposite.
        ageView.setSelected(message.getSender().getSex() == 1);
        levelView.setSelected(!(message.getSender().getSex() == 1));
        levelView.setText(message.getSender().getLevel() + "");
        AppUiUtils.setLevelBackground((View) levelView, message.getSender().getLevel());
        Log.i("devlog", "show");

        // The default avatar for the sender's sex is the fallback image.
        avatarLoader.displayImage(message.getSender().getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(message.getSender().getSex()));
        shown = true;
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sb__top_in);
        hyperspaceJumpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mode == 1) {
                    // Only a finished in-animation schedules the hide, so the banner stays for
                    // duration ms once fully shown.
                    handler.sendEmptyMessageDelayed(1, duration);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        startAnimation(hyperspaceJumpAnimation);
    }


    private void animateOut() {
        // Clears a pending timer so a fling-started hide is not followed by a second animateOut
        // when the timer fires.
        handler.removeMessages(1);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sb__top_out);
        hyperspaceJumpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The view leaves the content frame only after the out-animation completes.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        startAnimation(hyperspaceJumpAnimation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MLog.i("devlog", "dispatchTouchEvent");
        // Every event reaches the detector before normal dispatch, and returning true claims the
        // whole gesture whatever the children return, so onFling sees it.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    public void dismiss() {
        shown = false;
        // Uses the container saved by showInActivity.
        container.removeView(this);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * Only changes the flag; the view is neither added nor removed.
     */
    public void setShow(boolean shown) {
        this.shown = shown;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false does not stop fling detection, because dispatchTouchEvent feeds the
        // detector every event itself.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float beginX = e1.getX();
        float endX = e2.getX();
        float beginY = e1.getY();
        float endY = e2.getY();
        MLog.i("devlog", "beginX:" + beginX + " endX:" + endX + " beginY:" + beginY + " endY:" + endY + " velocityY:" + velocityY);

        // Horizontal cases are tested first and each needs more than 50px of travel; e.g. a fling
        // 60px left and 80px up counts as left and does not hide the banner.
        if (beginX - endX > 50.0F && Math.abs(velocityX) > 0.0F) {
            // Fling left  向左滑动
        } else if (endX - beginX > 50.0F && Math.abs(velocityX) > 0.0F) {
            // Fling right  向右滑动
        } else if (beginY - endY > 50.0F && Math.abs(velocityY) > 0.0F) {
            // Fling up   向上滑动
            Log.i("devlog", velocityX + "上滑");
            // Only an upward fling hides the banner early.
            animateOut();
        } else if (endY - beginY > 50.0F && Math.abs(velocityY) > 0.0F) {
            // Fling down 向下滑动
        }

        // dispatchTouchEvent ignores this result.
        return false;
    }
}
