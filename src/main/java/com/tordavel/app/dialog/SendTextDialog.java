/*
 * Dialog for writing one text to send as a group message. A live counter shows the trimmed length
 * out of 30. The send button passes the trimmed text to the presenter unless it is empty. When the
 * presenter reports the batch as sent, this dialog closes and a BatchResultDialog opens for the
 * returned batch.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Batch;
import com.tordavel.app.R;
import com.tordavel.app.presenter.TextMessagePresenter;
import com.tordavel.app.view.BatchActionView;

/**
 * 群发消息
 */
public class SendTextDialog extends BaseDialog implements BatchActionView {
    private EditText contentEdit;
    private TextView lengthText;
    private TextMessagePresenter presenter;

    public SendTextDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public SendTextDialog(Context context, int themeId) {
        super(context, themeId);
        this.setContentView(R.layout.dialog_send_text);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        this.setCancelable(true);          //设置是否可以点击返回键取消对话框
        this.setCanceledOnTouchOutside(true);

        lengthText = findViewById(R.id.tv_length);
        contentEdit = findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(textWatcher);
        findViewById(R.id.tv_start_group_send).setSelected(true);
        findViewById(R.id.tv_start_group_send).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_start_group_send) {
                // Leading and trailing whitespace is dropped before both the empty check and the
                // send, so input made only of spaces is refused with a toast.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.please_input_group_send_content);
                    return;
                }
                presenter.sendText(content);
            } else if (v.getId() == R.id.iv_close) {
                dismiss();
            }
        }
    };

    /**
     * 输入监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter reads the trimmed text from the field rather than s; for example "  hi
            // " shows 2/30.
            String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                lengthText.setText("0/30");
            } else {
                lengthText.setText(content.length() + "/30");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onBatchSent(Batch batch) {
        // Closes first and then opens the result dialog with the same context, so the two are not
        // on screen together.
        dismiss();
        new BatchResultDialog(getContext(), batch).show();
    }


    @Override
    protected BasePresenter getNetInfo() {
        if (null == presenter) {
            // Created lazily; the send button calls it directly.
            presenter = new TextMessagePresenter(this);
        }
        return presenter;
    }
}
