/*
 * Shows the evaluation page for a finished chat: the other user's header, diamonds spent, chat
 * duration and a list of comment options. The chat id passed in starts loadOptions, and
 * showOptions then fills the views and records the user id that the follow button needs. Tapping
 * an option submits the adapter's current selection, and onOptionSubmitted closes the page shortly
 * afterwards.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.adapter.CommentOptionAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.CommentOptionPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.TimeFormatUtil;
import com.tordavel.app.view.CommentOptionView;

public class UserEvaluateActivity extends BaseActivity implements CommentOptionView {

    private CommentOptionPresenter presenter;
    private ImageLoader imageLoader;
    private ImageView avatarImage;
    private ImageView followImage;
    private TextView nicknameText;
    private TextView levelText;
    private TextView consumeDiamondsText;
    private TextView chatDurationText;
    private RecyclerView recyclerView;
    private CommentOptionAdapter optionAdapter;
    private String userId;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_evaluate);
        super.onCreateContent(savedInstanceState);
        findViewById(R.id.tv_back).setSelected(true);
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        followImage = (ImageView) findViewById(R.id.iv_follow);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        levelText = (TextView) findViewById(R.id.tv_level);
        consumeDiamondsText = (TextView) findViewById(R.id.tv_consume_diamonds);
        chatDurationText = (TextView) findViewById(R.id.tv_chat_duration);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null); // 屏蔽刷新动画
        recyclerView.setHasFixedSize(true);                   //设置recyclerView大小不会变
        // A one-column grid lays the options out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // The parameter is the chat id; the evaluated user's id comes back only with the options
        // in showOptions.
        String chatId = getParamStr();
        presenter.loadOptions(chatId);
    }


    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_back).setOnClickListener(clickListener);
        followImage.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_back) {  //标题返回
                finish();
            } else if (viewId == R.id.iv_follow) {  //关注-取消关注
                // userId is set only when showOptions received a user, so a tap before that, or
                // after a response without a user, shows a toast instead.
                if (TextUtils.isEmpty(userId)) {
                    showToast(R.string.get_user_info_fail);
                    return;
                }
                presenter.deleteComment(userId);
            }
        }
    };

    /**
     * If the response has no user, the header is left as it was and userId stays unset. The amount
     * and duration are still shown.
     */
    @Override
    public void showOptions(CommentOptionListP commentOptionListP) {
        if (commentOptionListP.getUser() != null) {
            User user = commentOptionListP.getUser();
            userId = user.getId();
            if (!TextUtils.isEmpty(user.getAvatar_url()))
                imageLoader.displayImage(user.getAvatar_url(), avatarImage);
            nicknameText.setText(user.getNickname());
            // An already-followed user gets an INVISIBLE button, which keeps its layout space.
            // onFollowed uses GONE instead.
            if (user.isFollowing())
                followImage.setVisibility(View.INVISIBLE);
            else
                followImage.setVisibility(View.VISIBLE);
            levelText.setText("" + user.getLevel());
            AppUiUtils.setLevelBackground((View) levelText, user.getLevel());
        }
        consumeDiamondsText.setText(commentOptionListP.getAmount_diamond() + getString(R.string.diamonds));
        String chatDuration = TimeFormatUtil.formatDuration(commentOptionListP.getDuration());
        chatDurationText.setText(chatDuration);
        // A new adapter is created on each call, and the click listener is attached to that new
        // instance.
        recyclerView.setAdapter(optionAdapter = new CommentOptionAdapter(this, commentOptionListP.getComment_options()));
        optionAdapter.setClickListener(optionClickListener);
    }

    @Override
    public void onOptionSubmitted() {
        // The Handler is tied to the calling thread's looper. finish runs 200 ms later rather than
        // straight away.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    public void onFollowed() {
        followImage.setVisibility(View.GONE);
    }

    private CommentOptionAdapter.CommentOptionClickListener optionClickListener = new CommentOptionAdapter.CommentOptionClickListener() {
        @Override
        public void onOptionClick(int position) { //提交评价
            // Each option tap submits the adapter's full current selection, not only the tapped
            // position.
            showProgress();
            presenter.submitOption("", optionAdapter.getSelectedOptions(), 0);
        }
    };

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new CommentOptionPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(-1);
        }
        return presenter;
    }

}
