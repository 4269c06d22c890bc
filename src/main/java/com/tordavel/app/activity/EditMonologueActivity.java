/*
 * Lets the user edit their monologue text, shown under the autograph title. The current value
 * comes from the presenter's user and is pre-filled. On save, the trimmed text is checked against
 * a 50-character limit and sent through MonologuePresenter. The presenter calls onMonologueSaved
 * afterwards, which reports the result to the calling screen.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.MonologuePresenter;
import com.tordavel.app.view.SimpleActionView2;

public class EditMonologueActivity extends BaseActivity implements SimpleActionView2 {

    private EditText editText;
    private MonologuePresenter presenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_monologue);
        super.onCreateContent(savedInstanceState);
        editText = (EditText) findViewById(R.id.et_monologue);
        User user = presenter.getUser();
        if(!TextUtils.isEmpty(user.getMonologue())) {
            editText.setText(user.getMonologue());
        }
        TextView textView = (TextView) findViewById(R.id.tv_save);
        // When the presenter's code equals this literal, the save button uses an alternate
        // background drawable.
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            textView.setBackgroundResource(R.drawable.shape_main_color_bg_fjxyjy);
        }
        // The save button is always shown selected, because an empty monologue is allowed.
        findViewById(R.id.tv_save).setSelected(true);
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.autograph);
    }

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_save:
                    String monologue = editText.getText().toString().trim();
                    // The limit applies after trimming. A 51-character entry shows a toast and is
                    // not sent, while 50 characters or an empty string pass.
                    if(monologue.length() > 50) {
                        showToast(R.string.monologue_not_greater_than_fifty_word);
                        return;
                    }
                    presenter.updateMonologue(monologue);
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
    public void onMonologueSaved() {
        // Runs once the presenter reports a successful save, so the caller only receives a result
        // after the update.
        setResult();
    }

    @Override
    public BasePresenter getPresenter() {
        if(presenter == null) {
            presenter = new MonologuePresenter(this);
        }
        return presenter;
    }
}
