/*
 * Hosts the home tabs and a floating button menu for posting content. onCreateView builds a
 * ViewPager of recommend, newest and ranking pages, adds a nearby page only for users whose sex is
 * 1, and connects a SectorMenuView to the menu. stopPolling runs on every resume and decides
 * whether the hi button shows, based on the presenter's auth version and user type. The hi button
 * flips the expanded flag, animating the menu buttons in or out and attaching or detaching their
 * click handlers; startPolling collapses the menu if it is open. The group-voice button asks for
 * audio permission, after which the presenter loads a dialog that showDialog displays in a
 * VoiceWaitDialog.
 */
package com.tordavel.app.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.ui.BaseNetView;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.app.util.MLog;
import com.flyco.tablayout.SlidingTabLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.TabPagerAdapter;
import com.tordavel.app.presenter.HomePresenter;
import com.tordavel.app.util.StatusBarUtil2;
import com.tordavel.app.view.VoiceDialogView;
import com.tordavel.app.dialog.SeekRewardDialog;
import com.tordavel.app.dialog.SendImageDialog;
import com.tordavel.app.dialog.SendTextDialog;
import com.tordavel.app.dialog.VoiceWaitDialog;
import com.tordavel.app.views.ChildAnimationUtil;
import com.tordavel.app.views.SectorMenuView;

import java.util.List;

public class HomeFragment extends BaseNetView implements VoiceDialogView{   private SlidingTabLayout tabLayout;
    private ViewPager viewPager;


    private HomePresenter presenter;
    private boolean expanded;
    private RelativeLayout buttonsLayout;
    private RelativeLayout hiButton;
    private View contentView;
    private com.tordavel.app.dialog.SendImageDialog imageDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, null);
        setRootView(rootView);

        // ChildAnimationUtil is initialised with the context here, before the menu can be
        // animated.
        ChildAnimationUtil.initDimens(getContext());

        tabLayout = (SlidingTabLayout) findView(R.id.slidingTabLayout);
        viewPager = (ViewPager) findView(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new RecommendFragment2(), getString(R.string.recommend));

        // Needs the presenter to exist already. For sex 1 the tabs are recommend, nearby, newest
        // and ranking; for any other value, nearby is left out and three tabs remain.
        if (presenter.getUser().getSex() == 1) {
            adapter.addFragment(new RecommendFragment(), getString(R.string.nearby));
        }
        adapter.addFragment(new NewestFragment(), getString(R.string.newest));

        adapter.addFragment(new RankingListFragment(), getString(R.string.ranking_list));

        viewPager.setAdapter(adapter);
        // A limit of 4 keeps up to four pages on each side of the current one alive, so with at
        // most four tabs no page fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setViewPager(viewPager);

        hiButton = (RelativeLayout) findView(R.id.rl_hi);
        buttonsLayout = (RelativeLayout) findView(R.id.rl_buttons);
        contentView = findView(R.id.ll_content);

        sectorMenu = (SectorMenuView)findView(R.id.view);
        sectorMenu.setCallback(sectorMenuCallback);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the hi button on every resume so that a change in user type made elsewhere
        // shows up here.
        stopPolling();

        //设置状态栏
        contentView.setPadding(0, StatusBarUtil2.getStatusBarHeight((Context) getActivity()), 0, 0);
        StatusBarUtil2.setTransparentStatusBar(getActivity());
    }

    public void stopPolling() {
        if (null == presenter) {
            return;
        }

        // The auth-version check comes first: when it is true the hi button is hidden whatever the
        // user type.
        if (presenter.isAuthVersion2()) {
            hiButton.setVisibility(View.GONE);
            return;
        }

        // Of the user types, only type 1 shows the hi button.
        if (presenter.getUser().getUser_type() == 1) {
            hiButton.setVisibility(View.VISIBLE);
        } else {
            hiButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        findView(R.id.iv_search).setOnClickListener(clickListener);
        hiButton.setOnClickListener(clickListener);
    }

    public void startPolling() {
        // Collapses only an expanded menu, resetting the icon and the flag; unlike the rl_hi
        // branch, this leaves the child click listeners attached.
        if (expanded == true) {
            hiButton.setBackgroundResource(R.mipmap.icon_hi);
            ChildAnimationUtil.animateOut(buttonsLayout, 300);
            expanded = false;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Any granted request, whatever its code, leads to a dialog load.
        super.onPermissionsGranted(requestCode, perms);
        presenter.loadDialog();
    }

    @Override
    public void showDialog(VoiceDialog dialog) {
        // The presenter can answer after the fragment has been detached, and a null activity then
        // skips the dialog.
        if (getActivity() == null) {
            return;
        }
        new VoiceWaitDialog(getActivity(), dialog).show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_search) {
                // The search screen comes from SearchUserFragment.stopPolling() and is shown
                // through the child fragment manager.
                SearchUserFragment searchUserFragment = SearchUserFragment.stopPolling();
                searchUserFragment.show(getChildFragmentManager(), "searchUserFragment");
            } else if (v.getId() == R.id.rl_hi) {
                if (! expanded) {//展开
                    buttonsLayout.setVisibility(View.VISIBLE);
                    hiButton.setBackgroundResource(R.mipmap.icon_x);
                    ChildAnimationUtil.animateIn(buttonsLayout, 300);
                    // While the menu is expanded, each child button uses this same listener, so
                    // its id reaches the branches below; collapsing sets the listeners to null so
                    // hidden buttons ignore taps.
                    for(int i = 0; i < buttonsLayout.getChildCount(); i++) {
                        buttonsLayout.getChildAt(i).setOnClickListener(clickListener);
                    }
                } else {//闭合
                    hiButton.setBackgroundResource(R.mipmap.icon_hi);
                    ChildAnimationUtil.animateOut(buttonsLayout, 300);
                    for(int i = 0; i < buttonsLayout.getChildCount(); i++) {
                        buttonsLayout.getChildAt(i).setOnClickListener(null);
                    }
                }
                // The flag flips after either branch, so successive taps alternate between opening
                // and closing.
                expanded = ! expanded;

            } else if (v.getId() == R.id.iv_seek_reward) {
                MLog.i("devtag", "求赏");
                new SeekRewardDialog(getContext()).show();

            } else if (v.getId() == R.id.iv_home_text) {
                MLog.i("devtag", "文字");
                new SendTextDialog(getContext()).show();

            } else if (v.getId() == R.id.iv_group_voice) {
                MLog.i("devtag", "语聊");

                // The result arrives in onPermissionsGranted, which loads the current voice dialog
                // and shows it.
                checkAndRequestPermissions(200, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);

            } else if (v.getId() == R.id.iv_home_image) {
                MLog.i("devtag", "图片");

                // Kept in a field so that updateImageText can later pass it the chosen image path.
                imageDialog = new SendImageDialog(getActivity());
                imageDialog.show();


            } else if (v.getId() == R.id.rl_buttons) {
                showToast("点击了");
            } else if (v.getId() == com.tordavel.app.R.id.view) {
                showToast("点击了View");
            }
        }
    };

    public void updateImageText(String path) {
        // Ignores the path unless the image dialog exists and is still showing.
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.showSelectedImage(path);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        if (null == presenter) {
            presenter = new HomePresenter(this);
        }
        return presenter;
    }

    private SectorMenuView sectorMenu;
    /**
     * The sector menu reads expanded through shouldOpen, and its open callback runs startPolling,
     * which collapses an expanded menu.
     */
    private SectorMenuView.TouchCallback sectorMenuCallback = new SectorMenuView.TouchCallback() {
        @Override
        public boolean shouldOpen() {
            return expanded;
        }

        @Override
        public void open() {
            startPolling();
        }
    };


}
