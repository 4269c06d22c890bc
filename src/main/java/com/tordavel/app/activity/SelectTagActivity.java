/*
 * Lets the user choose personal tags. onCreateContent shows a progress indicator and asks
 * PersonalTagPresenter for the available tags. The presenter answers through showTags, which fills
 * the LineBreakLayout and preselects the tags the user already has. The save button passes the
 * layout's selected labels to the presenter, and onTagsSaved then calls setResult. The tag layout
 * reports through tagCallback when its limit is hit and when a tag is chosen.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.PersonalTagPresenter;
import com.tordavel.app.view.StringListView;
import com.tordavel.app.views.LineBreakLayout;

import java.util.List;

public class SelectTagActivity extends BaseActivity implements StringListView {
    private LineBreakLayout tagLayout;
    private PersonalTagPresenter presenter;
    /**
     * The limit toast always shows the fixed four-tag message and ignores the limit number passed
     * in. onTagSelected only ever sets the save button as selected, and nothing in this file
     * clears that state.
     */
    private LineBreakLayout.TagSelectCallback tagCallback = new LineBreakLayout.TagSelectCallback() {
        @Override
        public void onTagLimitReached(int tagsLimitNumber) {
            showToast(R.string.max_four_tag);
        }

        @Override
        public void onTagSelected() {
            findViewById(R.id.tv_save).setSelected(true);
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_tag);
        super.onCreateContent(savedInstanceState);
        tagLayout = (LineBreakLayout)findViewById(R.id.lineBreakLayout);
        TextView saveView = (TextView) findViewById(R.id.tv_save);
        // Swaps the save button's background only when the presenter's code equals this exact
        // literal.
        if( TextUtils.equals(presenter.getXCode(),"fjxyjy")){
            saveView.setBackgroundResource(R.drawable.shape_main_color_bg_fjxyjy);
        }
        showProgress();
        presenter.loadPersonalTags();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.view_top_left) {
                finish();
            } else if (i== R.id.tv_save){
                // The selected labels are sent as returned by the layout, including an empty list.
                List<String> tagSet = tagLayout.getSelectedLables();
                presenter.saveTags(tagSet);
            }
        }
    };

    @Override
    protected void addViewAction() {
        setTitle(R.string.character_tag);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        findViewById(R.id.tv_save).setOnClickListener(clickListener);

        tagLayout.setCallback(tagCallback);
    }

    @Override
    public void onTagsSaved() {
        setResult();
    }

    @Override
    public void showTags(List<String> datas) {
        // The user's existing tags are handed to the layout as its selection before the label list
        // is set. Null or empty data leaves the layout unchanged.
        User user = presenter.getUser();
        if( user.getPersonalTagList()!=null && user.getPersonalTagList().size()>0
                ){
            tagLayout.setLableSelected(user.getPersonalTagList());
        }
        if( datas!=null && datas.size()>0  ) {
            tagLayout.setLables(datas,true);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new PersonalTagPresenter(this);
        }
        return presenter;
    }
}
