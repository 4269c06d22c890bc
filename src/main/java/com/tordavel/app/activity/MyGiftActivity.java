/*
 * Shows gift history as pages of a ViewPager linked to a SlidingTabLayout. Under the "fjxyjy" code
 * there is a single page and a plain title; otherwise there are two tabs, received then sent.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.app.controller.AppController;
import com.app.model.RuntimeData;
import com.flyco.tablayout.SlidingTabLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.TabPagerAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.fragment.ReceivedGiftFragment;
import com.tordavel.app.fragment.SendGiftFragment;

public class MyGiftActivity extends BaseActivity {
	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;

	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId=v.getId();

			if (vId==R.id.view_top_left || vId==R.id.view_top_left_view) {
				finish();
			}
		}
	};

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_gift);
		super.onCreateContent(savedInstanceState);

		tabLayout=(SlidingTabLayout) findViewById(R.id.slidingTabLayout);
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		TabPagerAdapter adapter=new TabPagerAdapter(getSupportFragmentManager());
		// Under "fjxyjy", sex 1 shows only sent gifts and any other value shows only received
		// gifts; the tab header is hidden and a plain title row is shown instead.
		if (TextUtils.equals(RuntimeData.getInstance().getAppConfig().xCode, "fjxyjy")) {
			if(AppController.getUserApi().getCurrentUser().getSex() == 1){
				adapter.addFragment(new SendGiftFragment(), "");
				setTitle(R.string.sended_out_gift);
			}else{
				adapter.addFragment(new ReceivedGiftFragment(), "");
				setTitle(R.string.received_out_gift);
			}
			findViewById(R.id.rl_tablayout_title).setVisibility(View.GONE);
			findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_title).setVisibility(View.GONE);
			findViewById(R.id.rl_tablayout_title).setVisibility(View.VISIBLE);
			adapter.addFragment(new ReceivedGiftFragment(), getString(R.string.received));
			adapter.addFragment(new SendGiftFragment(), getString(R.string.send));
		}
		viewPager.setAdapter(adapter);
		tabLayout.setViewPager(viewPager);
	}

	@Override
	protected void addViewAction() {
		setLeftPic(R.mipmap.icon_back_white, clickListener);
		// Both back views, one per header style, get the listener so back works whichever header
		// is visible.
		findViewById(R.id.view_top_left).setOnClickListener(clickListener);
		findViewById(R.id.view_top_left_view).setOnClickListener(clickListener);
	}
}
