/*
 * Shows the current user's visitor screen: a header with the user's avatar, a visitor count and a
 * VIP prompt, above a four-column grid of visitors backed by FansListPresenter. getPresenter
 * lazily creates the presenter and image loader, and onCreateContent relies on both.
 * onCreateContent builds the grid, asks the presenter for the first page, then fills the header
 * from presenter.getUser(). The presenter calls refreshList to redraw the grid and onFanRemoved to
 * open a tapped visitor's detail page, which only VIP users reach, while non-VIP users see a hint
 * and a button leading to the VIP products page.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.adapter.VisitorAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.FansListPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.view.IndexedFlagView3;

/**
 * 谁看过我
 */
public class WhoLookMyActivity extends BaseActivity implements IndexedFlagView3 {

    private TextView numberView;
    private TextView vipHintView;
    private TextView openVipView;
    private VisitorAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ImageView avatarView;
    private FansListPresenter presenter;
    private ImageLoader imageLoader;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_who_look_my);
        super.onCreateContent(savedInstanceState);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        numberView = (TextView) findViewById(R.id.tv_who_look_my_number);
        vipHintView = (TextView) findViewById(R.id.tv_open_vip_view_follow_user);
        openVipView = (TextView) findViewById(R.id.tv_open_vip);
        openVipView.setSelected(true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // Four visitor cells per row.
        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), 4));
        // The adapter is handed the same presenter that serves loadMore and getUser, so presenter
        // must already have been created by getPresenter.
        recyclerView.setAdapter(adapter = new VisitorAdapter(this, presenter));
        presenter.loadMore();
        loadUserInfo();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.who_look_my);
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        findViewById(R.id.tv_open_vip).setOnClickListener(clickListener);
    }

    private void loadUserInfo() {
        User user = presenter.getUser();
        // The fallback avatar resource is picked from the user's sex, so the view still shows a
        // placeholder while the URL loads or if it is empty.
        imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils
                .getDefaultAvatarResource(user.getSex())); // 加载头像
        // Sex 1 selects the girls wording and any other value the schoolboy wording; the count is
        // wrapped in a font color tag and rendered through Html.fromHtml, so a count of 5 shows as
        // a colored 5 inside the sentence.
        numberView.setText(Html.fromHtml(String.format(getResString(user.getSex() ==
                1 ? R.string.x_girls_who_look_my : R.string.x_schoolboy_who_look_my),
                "<font color=\"#FE525A\">" + user.getVisitor_num() + "</font>")));
        // Both branches set both views, so the header always matches the VIP flag of the user read
        // above.
        if (user.isVip()) {
            openVipView.setVisibility(View.GONE);
            vipHintView.setVisibility(View.GONE);
        } else {
            openVipView.setVisibility(View.VISIBLE);
            vipHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshList(boolean showLoading) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFanRemoved(int position) {
        // Opens the detail page of the visitor at position, passing that visitor's id; for a
        // non-VIP viewer the tap does nothing.
        if (presenter.getUser().isVip()) { // 普通用户不允许进入详情
            goTo(UserDetailActivity.class, presenter.getUser(position).getId());
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created once and reused, and the image loader is built in the same call, so both exist
        // before onCreateContent uses them.
        if (presenter == null) {
            presenter = new FansListPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(-1);
        }
        return presenter;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_top_left: // 返回上一级
                    finish();
                    break;
                case R.id.tv_open_vip: // 去开通vip
                    presenter.getAppController().getSettingsApi().openWebUrl("/m/products/vip", true);
                    break;
            }
        }
    };
}
