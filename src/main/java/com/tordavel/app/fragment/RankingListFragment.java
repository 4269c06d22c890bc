/*
 * Shows a ranking list with charm and fortune tabs, a day/week drop-down menu and a bottom bar
 * with the signed-in user's own rank. RankListPresenter holds the rank type and period; each tab
 * or menu choice updates it and calls loadRank. The presenter reports through onRankLoaded, which
 * refreshes the own-rank bar and the list adapter. The private stopPolling keeps the tab highlight
 * and the bottom bar in step with the presenter's current rank type. The presenter must already
 * exist when onCreateView builds the adapter.
 */
package com.tordavel.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ui.BaseNetView;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.tordavel.app.R;
import com.tordavel.app.adapter.RankListAdapter;
import com.tordavel.app.presenter.RankListPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.view.ResultMessageView;
import com.tordavel.droppopmenu.DropPopMenu;
import com.tordavel.droppopmenu.PopMenuItem;

import java.util.ArrayList;
import java.util.List;

public class RankingListFragment extends BaseNetView implements ResultMessageView {
    private RecyclerView    recyclerView;
    private RankListAdapter adapter;
    private TextView        charmTab;
    private TextView        fortuneTab;
    private TextView        weekTab;
    private ImageView       avatarView;
    private TextView        myRankView;

    private RankListPresenter presenter;
    private ImageLoader       imageLoader;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Any other id leaves the rank type as it was, but the UI sync and reload below still
            // run.
            if (id == R.id.tv_charm_list) {
                presenter.setRankType("charm");
            } else if (id == R.id.tv_rich_list) {
                presenter.setRankType("fortune");
            }
            // Tabs and the bottom bar are synced before loading, so they reflect the newly chosen
            // type at once.
            stopPolling();
            presenter.loadRank();
        }
    };

    private View.OnClickListener weekTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_week_list) {
                // The menu is built once on first tap and reused after that.
                if (weekDropMenu == null) {
                    weekDropMenu = new DropPopMenu(getActivity());
                    weekDropMenu.setOnItemClickListener(weekMenuItemListener);
                    List<PopMenuItem> data = startPolling();
                    weekDropMenu.setMenuList(data);
                }
                weekDropMenu.show(v);
            }
        }
    };

    private DropPopMenu weekDropMenu;

    /**
     * 菜单点击监听器
     */
    private DropPopMenu.OnItemClickListener weekMenuItemListener = new DropPopMenu.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id, PopMenuItem dropPopItem) {
            // Positions follow the order built by startPolling: 0 selects "day" and 1 selects
            // "week". The menu title is copied to the tab and the rank is reloaded in both cases.
            switch (pos) {
                case 0:
                    presenter.setRankPeriod("day");
                    break;
                case 1:
                    presenter.setRankPeriod("week");
                    break;
            }
            weekTab.setText(dropPopItem.getTitle());
            presenter.loadRank();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_ranking_list, null);
        setRootView(view);

        charmTab = (TextView) findView(R.id.tv_charm_list);
        // Charm is highlighted first; stopPolling below then re-syncs the tabs with the
        // presenter's actual type.
        charmTab.setSelected(true);
        fortuneTab = (TextView) findView(R.id.tv_rich_list);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RankListAdapter(getContext(), presenter);
        recyclerView.setAdapter(adapter);

        avatarView = (ImageView) findView(R.id.iv_avatar);
        myRankView = (TextView) findView(R.id.tv_current_rank);
        weekTab = (TextView) findView(R.id.tv_week_list);

        stopPolling();
        presenter.loadRank();

        return view;
    }

    @Override
    protected void initData() {
        charmTab.setOnClickListener(tabClickListener);
        fortuneTab.setOnClickListener(tabClickListener);
        weekTab.setOnClickListener(weekTabClickListener);
    }

    // Selects the tab of the current rank type and shows the own rank bar for the matching sex
    private void stopPolling() {
        User user = presenter.getUser();
        // Charm shows the bar only for sex 0, and fortune only for sex 1. Any other type string
        // changes neither the tabs nor the bar.
        if (presenter.getRankType().equals("charm")) {
            charmTab.setSelected(true);
            fortuneTab.setSelected(false);
            if (user.getSex() == 0) {
                findView(R.id.rl_bottom).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.rl_bottom).setVisibility(View.GONE);
            }
        } else if (presenter.getRankType().equals("fortune")) {
            charmTab.setSelected(false);
            fortuneTab.setSelected(true);
            if (user.getSex() == 1) {
                findView(R.id.rl_bottom).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.rl_bottom).setVisibility(View.GONE);
            }
        }
    }

    // Builds the day/week menu entries
    private List<PopMenuItem> startPolling() {
        // The ids 1 and 2 given here are not what the click listener reads; it uses the list
        // position.
        List<PopMenuItem> items = new ArrayList<>();
        PopMenuItem dropPopItem1 = new PopMenuItem(1, getContext().getString(R.string.day_list));
        PopMenuItem dropPopItem2 = new PopMenuItem(2, getContext().getString(R.string.week_list));

        items.add(dropPopItem1);
        items.add(dropPopItem2);
        return items;
    }

    @Override
    public void onRankLoaded(boolean anchor, String myRank) {
        // The own-rank bar is updated before the list is redrawn.
        updateMyRank(myRank);
        adapter.notifyDataSetChanged();
    }

    private void updateMyRank(String rank) {
        // The method returns when the fragment is not attached, since getString needs a host.
        if (!isAdded()) {
            return;
        }
        User user = presenter.getUser();
        imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        // The rank string is appended directly to the label, so a rank of "15" shows right after
        // the you_current_rank_is text.
        myRankView.setText(getString(R.string.you_current_rank_is) + rank);
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is created once and reused, so onCreateView can hand it to the adapter.
        if (null == presenter) {
            presenter = new RankListPresenter(this);
        }
        if (null == imageLoader) {
            // Every avatar here falls back to one fixed default image, whatever the user's sex.
            imageLoader = new ImageLoader(R.mipmap.icon_default_avatar);
        }
        return presenter;
    }
}
