/*
 * Shows the about screen: the app version, a customer-service hotline, a red dot for an available
 * update, and rows that open the privacy policy or user agreement web pages. onCreateContent fills
 * the static views and starts two presenter requests. Their results come back later through
 * showAbout and showUpdateTip, and the click listener reads the same presenter's About data when
 * the hotline is tapped. The presenter field is assigned only in getOrCreatePresenter, so code
 * that uses it depends on that method having run first, for instance through getPresenter.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.model.protocol.bean.About;
import com.app.presenter.BasePresenter;
import com.app.util.Util;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.AboutPresenter;
import com.tordavel.app.view.AboutView;

public class AboutMeActivity extends BaseActivity implements AboutView {

    private View redPointView;
    private TextView versionNameText;
    private TextView hotlineText;

    private AboutPresenter presenter;

    /**
     * One listener serves every clickable view on this screen and dispatches on the view id; an
     * unmatched id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.view_top_left) {
                finish();
            } else if (view.getId() == R.id.rl_privacy_policy) {
                presenter.getAppController().getSettingsApi().openWebUrl("/m/users/privacy", true);
            } else if (view.getId() == R.id.rl_version_name) {
                // Tapping the version row switches the app controller into debug mode; nothing on
                // this screen switches it back off.
                presenter.getAppController().setDebugMode(true);
            } else if (view.getId() == R.id.tv_customer_service_hotline) {
                // Dials only after showAbout's data has arrived with a non-empty number; before
                // that, or with no number, the tap is ignored. ACTION_DIAL opens the dialer with
                // the number filled in rather than placing the call.
                if (presenter.getAbout() != null && !TextUtils.isEmpty(presenter.getAbout().getService_mobile())) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + presenter.getAbout().getService_mobile());
                    intent.setData(data);
                    startActivity(intent);
                }

            } else if (view.getId() == R.id.rl_user_agreement) {
                presenter.getAppController().getSettingsApi().openWebUrl("/m/users/agreement", true);
            }

        }
    };

    @Override
    public BasePresenter getPresenter() {
        return getOrCreatePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_me);
        super.onCreateContent(savedInstanceState);
        redPointView = findViewById(R.id.view_red_point);
        versionNameText = (TextView) findViewById(R.id.tv_version_name);
        versionNameText.setText("V" + Util.getVersionName(this));
        hotlineText = (TextView) findViewById(R.id.tv_customer_service_hotline);
        // For this XCode value the agreement row and its divider lines are shown and the version
        // row is hidden, which also removes the debug-mode tap.
        if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            findViewById(R.id.rl_user_agreement).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_version_name).setVisibility(View.GONE);
            findViewById(R.id.view_line_3).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_1).setVisibility(View.VISIBLE);
        }
        // Both requests are asynchronous; the hotline text and red point update later through
        // showAbout and showUpdateTip.
        presenter.loadAbout();
        presenter.checkUpdate();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.about_me);
        findViewById(R.id.rl_privacy_policy).setOnClickListener(clickListener);
        findViewById(R.id.rl_version_name).setOnClickListener(clickListener);
        findViewById(R.id.rl_user_agreement).setOnClickListener(clickListener);
        hotlineText.setOnClickListener(clickListener);
    }


    @Override
    public void showUpdateTip(boolean visible) {
        if (visible) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space in the layout, so the rows do not
            // shift.
            redPointView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAbout(About about) {
        // An empty number leaves the hotline text as the layout defined it.
        if (!TextUtils.isEmpty(about.getService_mobile())) {
            hotlineText.setText(about.getService_mobile());
        }
    }


    /**
     * Creates the presenter on first call and returns the same instance afterwards.
     */
    public AboutPresenter getOrCreatePresenter() {
        if (presenter == null) {
            presenter = new AboutPresenter(this);
        }
        return presenter;
    }

}
