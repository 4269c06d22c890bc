/*
 * Shows the user's diamond balance, this month's earnings and withdrawals, and the withdrawable
 * cash, and leads to the withdrawal form and to the income and withdrawal history screens. After
 * the superclass setup, onCreateContent binds the four text views. Each onResume asks the
 * presenter to load the user, and showUser, the UserView callback, caches that user and fills the
 * views. The withdraw button is ignored until the cache is filled; otherwise it asks the presenter
 * to check, and openWithdraw hands the cached user to the application screen.
 */
package com.tordavel.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.WithdrawPresenter;
import com.tordavel.app.view.UserView;

/**
 * 收益提现页面
 * <p>
 * 显示用户账户余额、本月收益、本月提现钻石数量和可提现人民币。
 * 提供申请提现和查看收益明细、提现记录的入口。
 * </p>
 */
public class IncomeWithdrawalActivity extends BaseActivity implements UserView {

    /**
     * Created lazily in getPresenter; onResume and the click handler use it without a null check,
     * so getPresenter must have run before either of them.
     */
    private WithdrawPresenter presenter;

    /** 账户余额文本 */
    private TextView accountBalanceText;

    private TextView earningsText;         // 本月收益

    private TextView withdrawalsText;      // 本月提现

    private TextView withdrawableCashText; // 可提现现金

    /**
     * Null until the first showUser call; the withdraw click returns early while it is null, and
     * openWithdraw forwards whatever it holds.
     */
    private User user;                    // 用户数据
    
    // ==================== 生命周期方法 ====================
    
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_withdrawal);
        super.onCreateContent(savedInstanceState);

        // The views are looked up only after setContentView has inflated the layout; before that,
        // findViewById would return null.
        accountBalanceText = (TextView) findViewById(R.id.tv_account_balance);
        earningsText = (TextView) findViewById(R.id.tv_earnings);
        withdrawalsText = (TextView) findViewById(R.id.tv_withdrawals);
        withdrawableCashText = (TextView) findViewById(R.id.tv_withdrawable_cash);

        // 初始化按钮状态
        findViewById(R.id.tv_application_withdrawal).setSelected(true);
    }
    
    @Override
    protected void onResume() {
        // Reloading on every resume, not only once at creation, refreshes the figures when the
        // user comes back from the withdrawal or history screens.
        super.onResume();
        // 加载用户数据
        presenter.loadUser();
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
            } else if (v.getId() == R.id.tv_application_withdrawal) {
                // Without a loaded user there is nothing to pass to the withdrawal form, so the
                // click does nothing.
                if (null == user)
                    return;
                
                // The presenter decides whether withdrawal may proceed and calls openWithdraw when
                // it can.
                presenter.checkWithdraw();
            } else if (v.getId() == R.id.rl_income_details) {
                // 查看收益明细
                goTo(IncomeHistoryActivity.class);
            } else if (v.getId() == R.id.rl_withdrawals_record) {
                // 查看提现记录
                goTo(WithdrawalHistoryActivity.class);
            }
        }
    };

    @Override
    protected void addViewAction() {
        // 设置标题栏
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.income_and_withdrawals);

        // 设置按钮点击事件
        findViewById(R.id.tv_application_withdrawal).setOnClickListener(clickListener);
        findViewById(R.id.rl_income_details).setOnClickListener(clickListener);
        findViewById(R.id.rl_withdrawals_record).setOnClickListener(clickListener);
    }

    // ==================== 视图接口实现 ====================
    
    @Override
    public void showUser(User user) {
        // The user is cached before any view is filled so that a later withdraw click can use it.
        this.user = user;
        
        // 设置账户余额
        accountBalanceText.setText(user.getDiamond_amount());
        
        // 设置本月收益（红色高亮数值）
        String ethString = getString(R.string.this_month_earnings_diamonds, user.getCurrent_month_diamond());
        SpannableString spanString = new SpannableString(ethString);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFFF0000"));
        // Colors the characters from index 6 up to 6 plus the number's digit count, assuming the
        // formatted text puts the number at index 6; for 1250 diamonds that is four digits, so
        // indexes 6 to 9 turn red (the end is exclusive).
        spanString.setSpan(span, 6, String.valueOf(user.getCurrent_month_diamond()).length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        earningsText.setText(spanString);
        
        // 设置本月提现（红色高亮数值）
        ethString = getString(R.string.this_moon_withdrawals_diamonds, user.getCurrent_month_withdraw_diamond());
        spanString = new SpannableString(ethString);
        // The same red span object is attached again, to a new SpannableString, using the same
        // index-6 rule with the withdrawal figure's digit count.
        spanString.setSpan(span, 6, String.valueOf(user.getCurrent_month_withdraw_diamond()).length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        withdrawalsText.setText(spanString);
        
        // 设置可提现现金
        withdrawableCashText.setText(Html.fromHtml(String.format(getResources().getString(R.string.withdrawable_cash),
            "<font color=\"#FF7070\">" + user.getCny_amount() + "</font>")));
    }
    
    /**
     * Runs after presenter.checkWithdraw accepts the request and passes the cached user to the
     * application screen.
     */
    @Override
    public void openWithdraw() {
        // 打开申请提现页面
        goTo(ApplicationWithdrawalActivity.class, user);
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created only once, so every caller shares one presenter bound to this view.
        if (presenter == null) {
            presenter = new WithdrawPresenter(this);
        }
        return presenter;
    }

}
