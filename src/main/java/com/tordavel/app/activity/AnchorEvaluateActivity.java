/*
 * Lets the user rate an anchor after a chat: it loads the rating options for a comment id, shows
 * the anchor's profile and chat totals, and submits a score, a text and the chosen options.
 * onCreateContent passes the id from getParamStr to CommentPresenter.loadOptions, and the
 * presenter answers through showEvaluateInfo, which fills the header and creates the options
 * adapter. The commit button needs a nonzero rating; it then either submits or, if no options were
 * ever loaded, just closes. The follow icon sends the loaded user id to presenter.reportComment,
 * and the presenter can hide the icon through hideFollowButton.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.adapter.CommentOptionAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.CommentPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.TimeFormatUtil;
import com.tordavel.app.view.CommentOptionView2;

/**
 * 主播评价
 */
public class AnchorEvaluateActivity extends BaseActivity implements CommentOptionView2 {

    private ImageView avatarView;
    private ImageView followView;
    private TextView nicknameText;
    private TextView levelText;
    private TextView consumeText;
    private TextView durationText;
    private RatingBar ratingBar;
    private RecyclerView recyclerView;
    private EditText commentEdit;
    private CommentOptionAdapter adapter;

    /**
     * Set only in showEvaluateInfo, so it stays null until the options load; the follow click
     * guards against that case.
     */
    private String userId;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_anchor_evaluate);
        super.onCreateContent(savedInstanceState);
        findViewById(R.id.tv_commit).setSelected(true);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        followView = (ImageView) findViewById(R.id.iv_follow);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        levelText = (TextView) findViewById(R.id.tv_level);
        consumeText = (TextView) findViewById(R.id.tv_consume_diamonds);
        durationText = (TextView) findViewById(R.id.tv_chat_duration);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        commentEdit = (EditText) findViewById(R.id.et_content);
        String commentId = getParamStr();
        presenter.loadOptions(commentId);
    }


    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_commit).setOnClickListener(clickListener);
        followView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_commit) {
                // The star rating is cast to int on submit, which drops any fraction; for example,
                // 3.5 stars is sent as 3. A rating of 0 is rejected before that point.
                double score = ratingBar.getRating();
                if (score <= 0) {
                    showToast(R.string.score_value_not_zero);
                    return;
                }
                String content = commentEdit.getText().toString().trim();
                // The adapter exists only after showEvaluateInfo has run. Without it there are no
                // options to send, so the screen simply closes.
                if (adapter != null) {
                    showProgress();
                    presenter.submitOption(content, adapter.getSelectedOptions(), (int)score);
                } else {
                    finish();
                }
            } else if (id == R.id.iv_follow) {
                if (TextUtils.isEmpty(userId)) {
                    showToast(R.string.get_user_info_fail);
                    return;
                }
                presenter.reportComment(userId);
            }
        }

    };

    @Override
    public void showEvaluateInfo(CommentOptionListP p) {
        if (p.getUser() != null) {
            User user = p.getUser();
            userId = user.getId();
            imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
            nicknameText.setText(user.getNickname());
            // INVISIBLE keeps the icon's space in the layout, unlike hideFollowButton, which uses
            // GONE.
            if (user.isFollowing()) {
                followView.setVisibility(View.INVISIBLE);
            } else {
                followView.setVisibility(View.VISIBLE);
            }
            // Prefixing "" turns the int level into text; passing the int directly to setText
            // would be read as a string resource id.
            levelText.setText("" + user.getLevel());
            levelText.setSelected(true);
            AppUiUtils.setLevelBackground((View) levelText, user.getLevel());
        }
        // These totals come straight from p, so they are filled even when p carries no user.
        consumeText.setText(p.getAmount_diamond() + getString(R.string.diamonds));
        String duration = TimeFormatUtil.formatDuration(p.getDuration());
        durationText.setText(duration);
        // Each call builds a new adapter, which replaces the earlier one and discards any options
        // already selected.
        adapter = new CommentOptionAdapter(this, p.getComment_options());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCommentSubmitted() {
        Handler h = new Handler();
        // The screen closes 200 ms after the presenter reports success rather than at once.
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }

        }, 200);
    }

    @Override
    public void hideFollowButton() {
        followView.setVisibility(View.GONE);
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new CommentPresenter(this);
        }
        if (imageLoader == null) {
            // The ImageLoader is created together with the presenter, so it exists before
            // showEvaluateInfo uses it.
            imageLoader = new ImageLoader(-1);
        }
        return presenter;
    }


    private ImageLoader imageLoader;
    private CommentPresenter presenter;

}
