/*
 * Requests a withdrawal of the passed user's whole CNY balance to an Alipay account. The User
 * arrives as the activity parameter, and its balance is shown with a yuan sign. The account and
 * real-name fields must both be non-blank before ReportPresenter2.submitReport is called with that
 * balance. A shared TextWatcher marks the submit button as selected only while both fields have
 * text. When the presenter reports success, the balance on the User is set to "0" and the screen
 * closes shortly after.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.ReportPresenter2;
import com.tordavel.app.view.ActionView2;

/**
 * 申请提现
 */
public class ApplicationWithdrawalActivity extends BaseActivity implements ActionView2 {

    private EditText alipayEdit;
    private EditText realNameEdit;
    private TextView amountText;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_application_withdrawal);
        super.onCreateContent(savedInstanceState);
        alipayEdit = (EditText) findViewById(R.id.et_alipay_account);
        realNameEdit = (EditText) findViewById(R.id.et_realname);
        amountText = (TextView) findViewById(R.id.tv_withdrawal_amount);
        // The caller must pass a User as the parameter, because both the balance display and the
        // later submission read from it.
        user = (User) getParam();
        amountText.setText("¥" + user.getCny_amount());
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.application_withdrawal);
        findViewById(R.id.tv_application_withdrawal).setOnClickListener(clickListener);
        alipayEdit.addTextChangedListener(textWatcher);
        realNameEdit.addTextChangedListener(textWatcher);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_top_left) {
                finish();
            } else if (id == R.id.tv_application_withdrawal) {
                String alipay = alipayEdit.getText().toString().trim();
                String realname = realNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(alipay)) {
                    showToast(R.string.alipay_account_not_null);
                    return;
                }
                if (TextUtils.isEmpty(realname)) {
                    showToast(R.string.realname_not_null);
                    return;
                }
                // The user does not enter an amount; the whole balance from the passed User is
                // sent.
                presenter.submitReport(alipay, realname, user.getCny_amount());
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String alipay = alipayEdit.getText().toString().trim();
            String realname = realNameEdit.getText().toString().trim();
            // The text is trimmed before the check, so spaces alone count as empty, matching the
            // checks in the click handler.
            if (TextUtils.isEmpty(alipay) || TextUtils.isEmpty(realname)) {
                findViewById(R.id.tv_application_withdrawal).setSelected(false);
            } else {
                findViewById(R.id.tv_application_withdrawal).setSelected(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onReportSubmitted() {
        // Marks the balance as withdrawn on the passed User before the screen closes 200 ms later.
        user.setCny_amount("0");
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }

        }, 200);
    }


    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new ReportPresenter2(this);
        }
        return presenter;
    }


    private User user;
    private ReportPresenter2 presenter;

}
