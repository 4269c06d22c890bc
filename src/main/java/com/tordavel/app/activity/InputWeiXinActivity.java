package com.tordavel.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.WeixinPresenter;
import com.tordavel.app.view.ClickableView;

/**
 * 输入微信页面
 * <p>
 * 提供用户输入和绑定微信号的功能。
 * 支持微信号的录入和清空操作。
 * </p>
 *
 * <p><b>核心功能：</b></p>
 * <ul>
 *   <li>微信号录入：输入用户的微信号码</li>
 *   <li>智能填充：自动填充已绑定的微信号</li>
 *   <li>清空功能：一键清空输入框内容</li>
 *   <li>绑定操作：提交微信号进行绑定</li>
 * </ul>
 *
 * <p><b>业务流程：</b></p>
 * <ol>
 *   <li>用户进入微信输入页面</li>
 *   <li>如果已绑定微信，会自动填充到输入框</li>
 *   <li>用户输入或修改微信号</li>
 *   <li>点击绑定按钮提交</li>
 * </ol>
 */
public class InputWeiXinActivity extends BaseActivity implements ClickableView {

    private WeixinPresenter presenter;  // 微信绑定业务逻辑处理器

    private EditText weixinInput;       // 微信号输入框

    // ==================== 生命周期方法 ====================

    /**
     * 创建页面内容
     * <p>
     * 初始化：
     * <ul>
     *   <li>加载页面布局</li>
     *   <li>初始化微信输入框</li>
     *   <li>自动填充已绑定的微信号</li>
     *   <li>设置绑定按钮初始状态</li>
     * </ul>
     * </p>
     *
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_weixin);
        // The content view must be set before super, and the presenter must already exist by the
        // time getUser() runs below.
        super.onCreateContent(savedInstanceState);

        weixinInput = (EditText) findViewById(R.id.et_weixin);

        // 自动填充已绑定的微信号
        User user = presenter.getUser();
        // Fills the field only when a WeChat ID is already bound, so an empty value never
        // overwrites the layout default.
        if (!TextUtils.isEmpty(user.getWeixin())) {
            weixinInput.setText(user.getWeixin());
        }

        // 初始化按钮状态
        findViewById(R.id.tv_bind).setSelected(true);
    }

    // ==================== 视图点击处理 ====================

    /**
     * 点击监听器
     * <p>
     * 处理界面上的点击事件：
     * <ul>
     *   <li>返回按钮：关闭页面</li>
     *   <li>绑定按钮：提交微信号信息</li>
     *   <li>清空按钮：清空输入框内容</li>
     * </ul>
     * </p>
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                // 点击返回按钮，关闭页面
                finish();
            } else if (v.getId() == R.id.tv_bind) {
                // 点击绑定按钮，提交微信号信息
                String phone = weixinInput.getText().toString().trim();
                // Sends the trimmed text as-is. An empty value is not blocked, and no format check
                // is made on this page.
                presenter.updateWeixin(phone);
            } else if (v.getId() == R.id.iv_clear) {
                // 点击清空按钮，清空输入框
                weixinInput.setText("");
            }
        }
    };

    /**
     * 添加视图操作
     * <p>
     * 设置页面标题和按钮点击事件：
     * <ul>
     *   <li>设置页面标题</li>
     *   <li>设置返回按钮</li>
     *   <li>设置绑定和清空按钮点击事件</li>
     * </ul>
     * </p>
     */
    @Override
    protected void addViewAction() {
        // 设置标题栏
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.weixin_number);

        // 设置按钮点击事件
        findViewById(R.id.tv_bind).setOnClickListener(clickListener);
        findViewById(R.id.iv_clear).setOnClickListener(clickListener);
    }

    // ==================== ClickableView接口实现 ====================

    /**
     * 完成并返回结果
     * <p>
     * 当微信号绑定成功后调用，返回操作结果给上级页面。
     * </p>
     */
    @Override
    public void onWeixinUpdated() {
        setResult();
    }

    // ==================== 其他方法 ====================

    /**
     * 获取Presenter
     *
     * @return Presenter实例
     */
    @Override
    protected com.app.presenter.BasePresenter getPresenter() {
        if (null == presenter) {
            presenter = new WeixinPresenter(this);
        }
        return presenter;
    }

}
