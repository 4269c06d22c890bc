/*
 * Collects a text of 1 to 20 characters and submits it through the presenter as a chat assistant
 * entry, then returns the entry's content and id to the caller. The text watcher selects the save
 * button only for valid input and updates the character count. The save click repeats the checks
 * with toasts before calling requestAssistant, and the reply arrives in onAssistantLoaded.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.model.protocol.bean.ChatAssistant;
import com.app.presenter.BasePresenter;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.ChatAssistantPresenter;
import com.tordavel.app.view.ChatAssistantView2;

public class AddTextActivity extends BaseActivity implements ChatAssistantView2 {

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Lengths are measured after trimming, so "  hello  " counts as 5 and shows "5/20".
            String content = contentInput.getText().toString().trim();
            // Selected means 1 to 20 trimmed characters; an empty field or 21 or more characters
            // deselects the button.
            if (TextUtils.isEmpty(content) || content.length() > 20) {
                findViewById(R.id.tv_save).setSelected(false);
            } else {
                findViewById(R.id.tv_save).setSelected(true);
            }
            if (!TextUtils.isEmpty(content)) {
                // The count is refreshed only while the trimmed text is non-empty.
                wordCountText.setText(content.length() + "/20");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private EditText contentInput;
    private TextView wordCountText;

    private ChatAssistantPresenter presenter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The button stays clickable even when it is not selected, so both limits are checked
            // again here, each with its own toast.
            if (id == R.id.tv_save) {
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.please_input_content);
                    return;
                }
                if (content.length() > 20) {
                    showToast(R.string.text_message_not_greater_than_twenty_word);
                    return;
                }
                presenter.requestAssistant(content);
            } else if (id == R.id.view_top_left) {
                finish();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_text);
        super.onCreateContent(savedInstanceState);
        contentInput = (EditText) findViewById(R.id.et_content);
        wordCountText = (TextView) findViewById(R.id.tv_word_length);
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.text_message);
        contentInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onAssistantLoaded(ChatAssistant assistant) {
        // Returns the content and assistant id with RESULT_OK and closes the screen.
        Intent intent = new Intent();
        intent.putExtra("content", assistant.getContent());
        intent.putExtra("id", assistant.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        // Creates the presenter on first call and reuses it afterwards.
        if (presenter == null) {
            presenter = new ChatAssistantPresenter(this);
        }
        return presenter;
    }

}
