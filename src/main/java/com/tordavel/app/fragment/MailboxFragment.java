/*
 * Hosts two tabs under a transparent status bar, a chat list and a follow list, plus a clear-all
 * button that applies to the chat tab. Both child fragments are kept in fields so the listeners
 * can call them directly. Selecting the second tab asks FollowListFragment to reload and hides the
 * clear button; selecting any other tab shows it. The clear button opens a confirmation dialog,
 * and confirming calls the chat fragment's startPolling. An EmptyPresenter is created lazily by
 * createPresenter and is not otherwise used here.
 */
package com.tordavel.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.dialog.PermissionConfirmDialog;
import com.app.ui.BaseNetView;
import com.app.presenter.BasePresenter;
import com.flyco.tablayout.SlidingTabLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.TabPagerAdapter;
import com.tordavel.app.presenter.EmptyPresenter;
import com.tordavel.app.util.StatusBarUtil2;
import com.tordavel.app.view.EmptyContentView;

public class MailboxFragment extends BaseNetView implements EmptyContentView{private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private ChatListFragment messageFragment;
    private FollowListFragment followFragment;

    private ImageView clearAllButton;
    private EmptyPresenter presenter;
    private View contentView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mailbox, null);
        setRootView(rootView);

        tabLayout = (SlidingTabLayout) findView(R.id.slidingTabLayout);
        viewPager = (ViewPager) findView(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        // The references are kept so the tab and confirm listeners reach the same instances that
        // the pager shows.
        messageFragment = new ChatListFragment();
        followFragment = new FollowListFragment();
        adapter.addFragment(messageFragment, getString(R.string.mailbox));
        adapter.addFragment(followFragment, getString(R.string.follow));
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

        clearAllButton = (ImageView) findView(R.id.iv_clear_all_message);

        contentView = findView(R.id.ll_content);

        return rootView;
    }

    @Override
    protected void initData() {
        // Page changes drive the clear button's visibility and the follow tab's reload.
        viewPager.addOnPageChangeListener(pageListener);

        clearAllButton.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the status bar padding and transparency every time the fragment resumes.
        stopPolling();
   }

    public void stopPolling() {
        //设置状态栏
        contentView.setPadding(0, StatusBarUtil2.getStatusBarHeight((Context) getActivity()), 0, 0);
        StatusBarUtil2.setTransparentStatusBar(getActivity());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_clear_all_message) {
                PermissionConfirmDialog dialog = new PermissionConfirmDialog(getContext(), getString(R.string.confirm_clear_message));
                dialog.setListener(confirmListener);
                dialog.show();
            }
        }
    };

    private PermissionConfirmDialog.ConfirmListener confirmListener = new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            // Confirming hands the work to the chat list fragment's startPolling.
            messageFragment.startPolling();
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Position 1 is the follow tab because it was added second in onCreateView, and it
            // reloads on every selection. Position 0 leaves the follow list untouched and shows
            // the button again.
            if (position == 1 && null != followFragment) {
                followFragment.stopPolling();
                clearAllButton.setVisibility(View.INVISIBLE);
            } else {
                clearAllButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected BasePresenter createPresenter() {
        // Creates the presenter once and returns the same instance afterwards.
        if (null == presenter) {
            presenter = new EmptyPresenter(this);
        }
        return presenter;
    }


}
