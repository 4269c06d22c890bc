/*
 * Base activity that restyles the status bar, title bar and back icon according to the channel
 * code read from the runtime app config. The code is captured when content is created and applied
 * again on every resume, so returning to a screen restores the channel's look. The channels
 * "yeyue" and "fjxyjy" get their own colours; any other code only sets dark status bar text.
 */
package com.tordavel.app.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.model.RuntimeData;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.util.StatusBarUtil2;

public class BaseActivity extends SimpleCoreActivity {

    private String channelCode;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Read once here; later checks use TextUtils.equals, so a null code just falls to the
        // default branch.
        channelCode =  RuntimeData.getInstance().getAppConfig().xCode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyThemeForChannel();
    }

    /**
     * onResume 时按渠道设置标题栏、状态栏样式，仅调整 UI 配置，不改变数据。
     */
    protected void applyThemeForChannel() {
        StatusBarUtil2.setTranslucentStatus(this, true);
        if (TextUtils.equals(channelCode, "yeyue")) {
            StatusBarUtil2.setStatusBarDarkFont(this, true);
            setTitleBackgroundColor(getResources().getColor(R.color.white));
            setTitleTextColor(getResources().getColor(R.color.title_color));
        } else if (TextUtils.equals(channelCode, "fjxyjy")) {
            StatusBarUtil2.setStatusBarDarkFont(getActivity(), false);
            StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.mainColor), 0);
            setTitleBackgroundColor(getResources().getColor(R.color.mainColor));
            setTitleTextColor(getResources().getColor(R.color.white));
        }else{
            StatusBarUtil2.setStatusBarDarkFont(this, true);
        }
    }

    @Override
    protected void setTitleTextColor(int color) {
        // substring(2) drops the alpha byte of the ARGB value, e.g. 0xFF333333 gives "ff333333"
        // and then "#333333"; these hex strings are used only in the debug logs.
        String hexString = "#" + Integer.toHexString(color).substring(2);
        MLog.d("snn", " CurrentText color : "+color +"   "+hexString);
        super.setTitleTextColor(color);

        TextView  mTvTitle = (TextView) findViewById(R.id.txt_top_center);
        if (mTvTitle !=null){
            int currentTextColor = mTvTitle.getCurrentTextColor();
            String tColor = "#" + Integer.toHexString(currentTextColor).substring(2);
            MLog.d("snn", " textView color : "+mTvTitle.getCurrentTextColor() +"   "+tColor);
        }

    }

    @Override
    protected void setLeftPic(int resId, View.OnClickListener onClickListener) {
        // Swaps the back icon so it contrasts with the title bar: the white icon on the
        // main-colour bar for "fjxyjy", and the regular icon on the white bar for "yeyue".
        if (TextUtils.equals(channelCode, "fjxyjy")&& resId == R.mipmap.icon_title_back){
            resId = R.mipmap.icon_back_white;
        }
        if (TextUtils.equals(channelCode, "yeyue")&&resId == R.mipmap.icon_back_white){
            resId = R.mipmap.icon_title_back;
        }
        super.setLeftPic(resId, onClickListener);
    }
}
