/*
 * Lets the user enter or clear a mobile number, prefilled from the presenter's current user, and
 * submits it through the presenter. The bind click trims the input first. An empty value is
 * submitted as an empty string, an 11-character value is submitted as entered, and any other
 * length shows a toast and submits nothing. When the presenter reports completion through
 * onMobileUpdated, the screen calls setResult.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.MobilePresenter;
import com.tordavel.app.view.LoadableView;

/**
 * 输入手机号页面
 * <p>
 * 提供用户绑定手机号的功能。
 * <b>功能：</b>手机号长度检查、自动填充已绑定号码
 * </p>
 */
public class InputPhoneActivity extends BaseActivity implements LoadableView {

    /**
     * Used inside onCreateContent, so it must already have been created by getPresenter before
     * that call.
     */
    private MobilePresenter presenter;

    private EditText phoneInput;  // 手机号输入框

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_phone);
        super.onCreateContent(savedInstanceState);
        
        // The prefill reads the presenter's cached user and only writes the box when that user has
        // a non-empty mobile number.
        phoneInput = (EditText) findViewById(R.id.et_phone);
        
        // 自动填充已绑定的手机号
        User user = presenter.getUser();
        if (!TextUtils.isEmpty(user.getMobile())) {
            phoneInput.setText(user.getMobile());
        }

        // 初始化按钮状态
        findViewById(R.id.tv_bind).setSelected(true);
    }
    
    // ==================== 事件处理 ====================
    
    /**
     * 点击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                finish();
            } else if (v.getId() == R.id.tv_bind) {
                // Trimming comes before the checks, so " 13800000000 " counts as 11 characters,
                // and an all-space entry becomes empty and is submitted as "".
                String phone = phoneInput.getText().toString().trim();
                
                // 验证手机号输入
                if (TextUtils.isEmpty(phone)) {
                    // 空手机号直接提交
                    presenter.updateMobile("");
                    return;
                }
                
                // 验证手机号长度
                if (phone.length() != 11) {
                    // Only the character count is compared with 11; for example, a 10-character
                    // entry stops here with a toast, and nothing is sent.
                    showToast(R.string.phone_number_length_error);
                    return;
                }
                
                // 提交手机号更新
                presenter.updateMobile(phone);
            } else if (v.getId() == R.id.iv_clear) {
                // 清空输入框
                phoneInput.setText("");
            }
        }
    };

    @Override
    protected void addViewAction() {
        // 设置标题栏
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.phone_number);

        // 设置按钮点击事件
        findViewById(R.id.tv_bind).setOnClickListener(clickListener);
        // The clear icon only empties the box; nothing is submitted until bind is pressed.
        findViewById(R.id.iv_clear).setOnClickListener(clickListener);
    }

    // ==================== 视图接口实现 ====================
    
    @Override
    public void onMobileUpdated() {
        // 操作完成，返回结果
        setResult();
    }

    @Override
    public BasePresenter getPresenter() {
        // Lazy creation gives one presenter per activity instance, bound to this LoadableView.
        if (presenter == null) {
            presenter = new MobilePresenter(this);
        }
        return presenter;
    }

}
