/*
 * Shows the user's gifts in a four-column grid. The list is read from the app controller's cache
 * under the key "user_gifts" and added to GiftSelectPresenter. GiftListAdapter is then built on
 * that presenter, and the cache is the only data source used here.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.presenter.BasePresenter;
import com.tordavel.app.R;
import com.tordavel.app.adapter.GiftListAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.GiftSelectPresenter;
import com.tordavel.app.view.IndexedView4;

import java.util.List;

public class GiftListActivity extends BaseActivity implements IndexedView4 {

    private RecyclerView giftRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private GiftListAdapter giftAdapter;
    private GiftSelectPresenter presenter;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                finish();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gift_list);
        super.onCreateContent(savedInstanceState);
        giftRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Item animations are turned off and the size is fixed, as nothing in this class changes
        // the grid after it is set up.
        giftRecyclerView.setItemAnimator(null);
        giftRecyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        giftRecyclerView.setLayoutManager(gridLayoutManager);
        // The cached value is cast to a raw List with no element-type check. Gifts are added
        // before the adapter is created and attached, so its first layout already includes them.
        presenter.addGifts((List) presenter.getAppController().loadCachedValue("user_gifts", true));
        giftAdapter = new GiftListAdapter(GiftListActivity.this, presenter);
        giftRecyclerView.setAdapter(giftAdapter);
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.gift_list);
        setLeftPic(R.mipmap.icon_title_back, backClickListener);
    }

    @Override
    public void onGiftSelected(int count) {

    }

    @Override
    protected BasePresenter getPresenter() {
        // Created on first call; onCreateContent uses presenter directly, so this must have run
        // before it.
        if (presenter == null) {
            presenter = new GiftSelectPresenter(this);
        }
        return presenter;
    }
}
