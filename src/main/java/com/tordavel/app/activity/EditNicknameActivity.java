/*
 * Lets the user edit their nickname. The current nickname is pre-filled with the caret at its end.
 * A text watcher keeps the save button's selected look in step with whether the trimmed text is
 * empty. On save, the trimmed value goes to NicknamePresenter, and onNicknameSaved reports the
 * result back. getPresenter and providePresenter return the same lazily created instance, which
 * onCreateContent reads.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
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
import com.tordavel.app.presenter.NicknamePresenter;
import com.tordavel.app.view.SimpleActionView3;

public class EditNicknameActivity extends BaseActivity implements SimpleActionView3 {

    private NicknamePresenter presenter;
    private EditText editText;

    @Override
    public BasePresenter getPresenter() {
        return providePresenter();
    }


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_nickname);
        super.onCreateContent(savedInstanceState);
        editText = (EditText) findViewById(R.id.et_nickname);
        User user = presenter.getUser();
        // The caret is placed after the pre-filled text. For a nickname "Tom" the selection index
        // is 3.
        if(!TextUtils.isEmpty(user.getNickname())) {
            editText.setText(user.getNickname());
            editText.setSelection(user.getNickname().length());
        }
        TextView textView = (TextView) findViewById(R.id.tv_save);
        // When the presenter's code equals this literal, the save button uses an alternate
        // background drawable.
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            textView.setBackgroundResource(R.drawable.shape_main_color_bg_fjxyjy);
        }
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        setTitle(R.string.edit_nickname);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        editText.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The selected state only changes how the button looks, following the trimmed text.
            // Input of only spaces leaves it unselected, and the click handler checks emptiness
            // again itself.
            if(TextUtils.isEmpty(editText.getText().toString().trim())) {
                findViewById(R.id.tv_save).setSelected(false);
            } else {
                findViewById(R.id.tv_save).setSelected(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_save:
                    // The value is trimmed before it is checked and sent, so " Ann " is saved as
                    // "Ann" and all-space input shows a toast instead.
                    String nickname = editText.getText().toString().trim();
                    if(TextUtils.isEmpty(nickname)) {
                        showToast(R.string.please_input_nickname);
                        return;
                    }
                    presenter.updateNickname(nickname);
                    break;
                case R.id.view_top_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onNicknameSaved() {
        setResult();
    }

    /**
     * This is the single place where the presenter is created, so every caller gets the same
     * instance.
     */
    public NicknamePresenter providePresenter() {
        if (presenter == null) {
            presenter = new NicknamePresenter(this);
        }
        return presenter;
    }

}
