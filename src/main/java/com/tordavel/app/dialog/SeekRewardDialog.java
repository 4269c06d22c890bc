/*
 * Collects a group-send text and a gift choice in a full-width, cancelable dialog and sends them
 * as a batch. The constructor wires a live character counter and a three-column gift grid fed by a
 * BatchGiftPresenter, which getNetInfo creates lazily, then asks the presenter to load gifts. The
 * presenter reports back through BatchView. Gift picks are kept to a single selection, and a
 * successful send replaces this dialog with a BatchResultDialog.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.app.model.protocol.bean.Batch;
import com.app.presenter.BasePresenter;
import com.app.util.Util;
import com.tordavel.app.R;
import com.tordavel.app.adapter.GiftSelectAdapter;
import com.tordavel.app.presenter.BatchGiftPresenter;
import com.tordavel.app.util.SpacingItemDecoration;
import com.tordavel.app.view.BatchView;

/**
 * 悬赏输入框
 */
public class SeekRewardDialog extends BaseDialog implements BatchView {

    /**
     * 输入框
     */
    private EditText contentInput;

    /**
     * 输入的长度
     */
    private TextView lengthView;

    /**
     * 礼物列表
     */
    private RecyclerView recyclerView;

    private GiftSelectAdapter adapter;
    private BatchGiftPresenter presenter;

    public SeekRewardDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public SeekRewardDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_seek_reward);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        lengthView = findViewById(R.id.tv_length);
        contentInput = findViewById(R.id.et_content);
        contentInput.addTextChangedListener(textWatcher);

        findViewById(R.id.tv_start_group_send).setSelected(true);

        findViewById(R.id.tv_start_group_send).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(Util.dip2px(5.0F), 0, 1));
        // As in the dialog's other presenter uses, presenter must already have been created by
        // getNetInfo, or both the adapter argument and the loadGifts call below see null.
        adapter = new GiftSelectAdapter(context, presenter);
        recyclerView.setAdapter(adapter);

        presenter.loadGifts();
    }

    /**
     * 文本框内容变化监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the trimmed text of the whole input, not the changed range, so leading and
            // trailing spaces are excluded: "  hi  " shows "2/30", and input made only of spaces
            // shows "0/30".
            String content = contentInput.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                lengthView.setText("0/30");
            } else {
                lengthView.setText(content.length() + "/30");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_start_group_send) {
                String content = contentInput.getText().toString().trim();
                // Empty or whitespace-only text stops here with a toast and never reaches the
                // presenter; the text that is sent is the trimmed one.
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.please_input_group_send_content);
                    return;
                }
                presenter.sendBatchGift(content);
            } else if (view.getId() == R.id.iv_close) {
                dismiss();
            }
        }
    };

    @Override
    protected BasePresenter getNetInfo() {
        if (presenter == null) {
            presenter = new BatchGiftPresenter(this);
        }
        return presenter;
    }

    @Override
    public void showDiamond(String count) {
        // The count argument is not used; the gift grid is simply redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGiftSelected(int position) {
        // Clears every gift's flag before setting the chosen one, so exactly one gift is marked
        // afterwards; position must be a valid index into getGifts.
        for (int i = 0; i < presenter.getGifts().size(); i++) {
            presenter.getGift(i).setSelect(false);
        }

        presenter.getGift(position).setSelect(true);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBatchSent(Batch batch) {
        // This dialog closes first, and the result appears in a new BatchResultDialog built from
        // the returned batch.
        dismiss();

        BatchResultDialog dialog = new BatchResultDialog(getContext(), batch);
        dialog.show();
    }
}
