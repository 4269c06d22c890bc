/*
 * Shows a ranking that can switch between a charm list and a fortune list and between day and week
 * periods, with a bottom bar showing the current user's own rank. The presenter holds the selected
 * type and period. Each tab click or menu pick changes one of them and then calls loadRank, and
 * the presenter reports back through onRankLoaded, which refreshes the header and the adapter. The
 * adapter reads its rows from that same presenter, and updateTabState keeps the tab highlight and
 * the bottom bar in step with the presenter's current type.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.adapter.RankListAdapter;
import com.tordavel.app.presenter.RankListPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.view.ResultMessageView;
import com.tordavel.droppopmenu.DropPopMenu;
import com.tordavel.droppopmenu.PopMenuItem;

import java.util.ArrayList;
import java.util.List;

public class RankingListActivity extends SimpleCoreActivity implements ResultMessageView {

    private TextView charmListText;
    private TextView fortuneListText;
    private TextView weekListText;
    private TextView currentRankText;
    private RecyclerView recyclerView;
    private RankListAdapter adapter;
    private RankListPresenter presenter;
    private DropPopMenu dropPopMenu;
    private ImageLoader imageLoader;
    private ImageView avatarImage;
    /**
     * Both tabs share this listener. The type is changed first so that updateTabState and loadRank
     * both see the new value; a click from any other view still refreshes the tabs and reloads
     * with the type unchanged.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_charm_list) {
                presenter.setRankType("charm");
            } else if (v.getId() == R.id.tv_rich_list) {
                presenter.setRankType("fortune");
            }
            updateTabState();
            presenter.loadRank();
        }
    };
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_week_list) {
                // The menu is built on the first tap and then reused, so its listener and item
                // list are set only when it is created.
                if (dropPopMenu == null) {
                    dropPopMenu = new DropPopMenu(getActivity());
                    dropPopMenu.setOnItemClickListener(menuItemListener);
                    dropPopMenu.setMenuList(createMenuItems());
                }
                dropPopMenu.show(v);
            } else if (v.getId() == R.id.view_top_left) {
                finish();
            }

        }
    };
    private DropPopMenu.OnItemClickListener menuItemListener = new DropPopMenu.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id, PopMenuItem item) {
            // Positions follow the order in createMenuItems, so 0 is the day item and 1 the week
            // item. The period string is what the presenter receives, and the tapped title
            // replaces the toolbar label.
            if (position == 0) {
                presenter.setRankPeriod("day");
            } else if (position == 1) {
                presenter.setRankPeriod("week");
            }
            weekListText.setText(item.getTitle());
            presenter.loadRank();
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ranking_list);
        super.onCreateContent(savedInstanceState);
        charmListText = (TextView) findViewById(R.id.tv_charm_list);
        // This default highlight is overwritten by updateTabState below, which follows whatever
        // rank type the presenter already holds.
        charmListText.setSelected(true);
        fortuneListText = (TextView) findViewById(R.id.tv_rich_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is given the presenter and reads rank rows from it; onRankLoaded only has to
        // call notifyDataSetChanged.
        recyclerView.setAdapter(adapter = new RankListAdapter(this, presenter));
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        currentRankText = (TextView) findViewById(R.id.tv_current_rank);
        weekListText = (TextView) findViewById(R.id.tv_week_list);
        updateTabState();
        // The first load uses whatever type and period the presenter starts with.
        presenter.loadRank();
    }

    @Override
    protected void addViewAction() {
        charmListText.setOnClickListener(tabClickListener);
        fortuneListText.setOnClickListener(tabClickListener);
        weekListText.setOnClickListener(toolbarClickListener);
        setTitle(R.string.ranking_list);
        setLeftPic(R.mipmap.icon_user_detail_back, toolbarClickListener);
    }

    // the bottom "my rank" bar is shown only for the sex the selected list ranks
    private void updateTabState() {
        User user = presenter.getUser();
        // For example, with type charm and user sex 0 the bar is visible, while with type fortune
        // it shows only for sex 1. A type that matches neither string leaves the tabs and the bar
        // as they were.
        if (presenter.getRankType().equals("charm")) {
            charmListText.setSelected(true);
            fortuneListText.setSelected(false);
            if (user.getSex() == 0) {
                findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_bottom).setVisibility(View.GONE);
            }
        } else if (presenter.getRankType().equals("fortune")) {
            charmListText.setSelected(false);
            fortuneListText.setSelected(true);
            if (user.getSex() == 1) {
                findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_bottom).setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onRankLoaded(boolean isAppendData, String ownerRank) {
        // isAppendData is not used here; the header is rewritten and the whole list is redrawn on
        // every load.
        updateRankHeader(ownerRank);
        adapter.notifyDataSetChanged();
    }

    private void updateRankHeader(String myRank) {
        User user = presenter.getUser();
        imageLoader.displayImage(user.getAvatar_url(), avatarImage, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        // The rank string is appended unformatted after the localized prefix.
        currentRankText.setText(getString(R.string.you_current_rank_is) + myRank);
    }

    private List<PopMenuItem> createMenuItems() {
        List<PopMenuItem> mItems = new ArrayList<PopMenuItem>();
        // Item ids are 1 and 2, but the click handler switches on list positions 0 and 1, not on
        // these ids.
        PopMenuItem item1 = new PopMenuItem(1, getString(R.string.day_list));
        mItems.add(item1);
        PopMenuItem item2 = new PopMenuItem(2, getString(R.string.week_list));
        mItems.add(item2);
        return mItems;
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new RankListPresenter(this);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(R.mipmap.icon_default_avatar);
        }
        return presenter;
    }
}
