/*
 * Shows a three-column grid of users from UserBatchPresenter along with a one-key greeting button,
 * then moves on to the configured main screen. The adapter is given the presenter so its cells can
 * read the presenter's data. presenter.refresh loads the list, and dataChanged redraws the grid.
 * When the presenter calls onComplete, the main activity from the app config is opened and this
 * screen is finished, so pressing back does not return here.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.presenter.BasePresenter;
import com.app.model.RuntimeData;
import com.tordavel.app.R;
import com.tordavel.app.adapter.BeautyAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.UserBatchPresenter;
import com.tordavel.app.view.CompleteView;

public class BeautySelectionActivity extends BaseActivity implements CompleteView {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_beauty_selection);
        super.onCreateContent(savedInstanceState);
        findViewById(R.id.tv_onekey_say_hello).setSelected(true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter takes the presenter itself, so getPresenter must already have created it
        // before this line runs.
        adapter = new BeautyAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.tv_onekey_say_hello).setOnClickListener(clickListener);
    }

    @Override
    public void dataChanged(boolean finish) {
        // The finish flag is ignored; every change redraws the whole grid.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onComplete() {
        // The target class comes from the runtime app config rather than being fixed here.
        goTo(RuntimeData.getInstance().getAppConfig().mainActivity);
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_onekey_say_hello) {
                // This presenter method is what the one-key greeting runs; the presenter later
                // calls onComplete.
                presenter.deleteAllUsers();
            }
        }

    };


    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new UserBatchPresenter(this);
        }
        return presenter;
    }


    private RecyclerView recyclerView;
    private BeautyAdapter adapter;
    private UserBatchPresenter presenter;

}
