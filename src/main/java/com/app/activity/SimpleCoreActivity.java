/*
 * Sets up the title bar views each time a content view is set, then lets subclasses change the
 * title, its colours and the left and right buttons. Every title call first checks its view for
 * null, so a screen without a bar keeps working. The two prompt methods both hide the progress
 * indicator before any toast.
 */
package com.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.R;

/**
 * CoreActivity with the title bar of its layout: a left image button (view_top_left), the title
 * (txt_top_center) and a right button showing text or an image (view_top_right, a TextView). The
 * bar itself is the title's parent view. Layouts without a title bar are allowed; the title calls
 * then do nothing.
 */
public abstract class SimpleCoreActivity extends CoreActivity {

    protected TextView txtTitle = null;
    private ImageView btnLeft = null;
    private TextView btnRight = null;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView so findViewById searches the new layout. A second
        // setContentView binds the views again, and a view missing from the new layout becomes
        // null.
        bindTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindTitleBar();
    }

    private void bindTitleBar() {
        txtTitle = (TextView) findViewById(R.id.txt_top_center);
        btnLeft = (ImageView) findViewById(R.id.view_top_left);
        btnRight = (TextView) findViewById(R.id.view_top_right);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The super call keeps the Activity's own title in step; the TextView is only the bar's
        // copy.
        super.setTitle(title);
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Goes through the CharSequence overload, so both title setters update the bar the same
        // way.
        setTitle(getText(titleId));
    }

    protected void setTitleTextColor(int color) {
        if (txtTitle != null) {
            txtTitle.setTextColor(color);
        }
    }

    protected void setTitleBackgroundColor(int color) {
        // The bar is the title's parent; the instanceof test skips a parent that is not a View.
        if (txtTitle != null && txtTitle.getParent() instanceof View) {
            ((View) txtTitle.getParent()).setBackgroundColor(color);
        }
    }

    protected void setLeftPic(int resId, View.OnClickListener onClickListener) {
        if (btnLeft != null) {
            btnLeft.setImageResource(resId);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(onClickListener);
        }
    }

    /**
     * The standard back arrow on the left.
     */
    protected void showLeftBack(View.OnClickListener onClickListener) {
        setLeftPic(R.mipmap.icon_title_back, onClickListener);
    }

    protected void setRightPic(int resId, View.OnClickListener onClickListener) {
        if (btnRight != null) {
            // The text is cleared so only the left drawable shows. setRightText does the reverse,
            // so whichever call ran last decides what the button shows.
            btnRight.setText("");
            btnRight.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(onClickListener);
        }
    }

    protected void setRightText(int resId, View.OnClickListener onClickListener) {
        if (btnRight != null) {
            btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnRight.setText(resId);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(onClickListener);
        }
    }

    protected TextView getBtnRight() {
        return btnRight;
    }

    /**
     * 网络不可用提示
     */
    public void netUnablePrompt() {
        hideProgress();
        showToast(R.string.net_unable_prompt);
    }

    /**
     * 请求数据返回异常（弹出Toast提示）
     */
    public void requestDataFail(String message) {
        hideProgress();
        // A null or empty message still hides the progress, but no toast is shown.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }
}
