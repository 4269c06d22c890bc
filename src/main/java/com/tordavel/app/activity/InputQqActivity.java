/*
 * Lets the user enter or clear a QQ number, prefilled from the presenter's current user, and
 * submits the trimmed text through the presenter with no further checks. Completion arrives
 * through onQqUpdated, which calls setResult.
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
import com.tordavel.app.presenter.QqPresenter;
import com.tordavel.app.view.RefreshableView;

/**
 * 输入QQ号页面
 * <p>
 * 用于用户输入和绑定QQ号码。
 * <b>功能：</b>QQ号码录入、自动填充已绑定QQ
 * </p>
 */
public class InputQqActivity extends BaseActivity implements RefreshableView {
    
    /**
     * Must exist before onCreateContent reads the user from it; getPresenter creates it on first
     * use.
     */
    private QqPresenter presenter;  // QQ绑定业务逻辑处理器
    private EditText qqInput;       // QQ号输入框
    
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_qq);
        super.onCreateContent(savedInstanceState);
        
        // The prefill writes the box only when the cached user's QQ value is non-empty; otherwise
        // it stays blank.
        qqInput = (EditText) findViewById(R.id.et_qq);
        
        // 自动填充已绑定的QQ号码
        User user = presenter.getUser();
        if (!TextUtils.isEmpty(user.getQq())) {
            qqInput.setText(user.getQq());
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
                // The trimmed text goes to the presenter unchecked, so an empty or all-space box
                // is submitted as an empty string.
                String phone = qqInput.getText().toString().trim();
                presenter.updateQq(phone);
            } else if (v.getId() == R.id.iv_clear) {
                // Clearing only edits the box; the stored QQ value changes only when bind is
                // pressed.
                qqInput.setText("");
            }
        }
    };

    @Override
    protected void addViewAction() {
        // 设置标题栏
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.qq);

        // 设置按钮点击事件
        findViewById(R.id.tv_bind).setOnClickListener(clickListener);
        findViewById(R.id.iv_clear).setOnClickListener(clickListener);
    }

    // ==================== 视图接口实现 ====================
    
    @Override
    public void onQqUpdated() {
        // 操作完成，返回结果
        setResult();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            // Created once and reused for the life of the activity.
            presenter = new QqPresenter(this);
        }
        return presenter;
    }
    
}
