/*
 * Hosts a WebWidget that loads the WebForm passed in as the activity param and copies the page
 * title into the title bar. A load error swaps the widget for an error view. The retry button
 * swaps them back and reloads the page. The presenter is created on demand through
 * providePresenter, which getPresenter delegates to.
 */
package com.tordavel.app.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.app.controller.DataCallback;
import com.app.presenter.BasePresenter;
import com.app.listener.TitleClickListener;
import com.app.model.form.WebForm;
import com.app.util.Const;
import com.app.util.MLog;
import com.app.webwidget.WebCallback;
import com.app.webwidget.WebWidget;
import com.app.widget.CoreWidget;
import com.auction.base.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.SettingsPresenter;
import com.tordavel.app.view.MarkerView;

public class WebActivity extends BaseActivity implements WebCallback, MarkerView {

    private WebWidget webWidget = null;
    private View errorView = null;
    private Button retryButton = null;
    private SettingsPresenter presenter;

    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    private Bitmap thirdBitmap;
    private Bitmap fourthBitmap;
    private Bitmap fifthBitmap;
    private View titleBar;

    @Override
    public BasePresenter getPresenter() {
        return providePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // On API 21 and above, whole-document drawing has to be enabled before any WebView is
        // created, so this runs before setContentView inflates the layout that holds the widget.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_web);
        super.onCreateContent(savedInstanceState);
        errorView = findViewById(R.id.network_error);
        retryButton = (Button) findViewById(R.id.btn_network_error);
        titleBar = findViewById(R.id.title_view);
    }

    /**
     * Finds the WebWidget in the layout and initialises it, passing this activity as its
     * WebCallback, then hands it to the base class as the core widget.
     */
    @Override
    protected CoreWidget onCreateWidget() {
        webWidget = (WebWidget) findViewById(R.id.widget_web);
        webWidget.initWebView(this, "", true);
        return webWidget;
    }

    @Override
    protected void addViewAction() {
        retryButton.setOnClickListener(clickListener);
        setLeftPic(com.tordavel.app.R.mipmap.icon_title_back, clickListener);
        // Taps on the title text go to a TitleClickListener.
        txtTitle.setOnClickListener(new TitleClickListener());
    }

    /**
     * The form is the param the activity was started with; a param of any other type makes this
     * cast throw ClassCastException.
     */
    @Override
    public WebForm getWebForm() {
        return (WebForm) getParam();
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_network_error) {
                retryLoad();
            } else if (v.getId() == R.id.view_top_left) {
                finish();
            }
        }

    };


    /**
     * Undoes showErrorView: it hides the error view, shows the widget again and reloads the
     * current page.
     */
    private void retryLoad() {
        errorView.setVisibility(View.GONE);
        webWidget.setVisibility(View.VISIBLE);
        webWidget.reloadPage();
    }


    @Override
    public void close() {
        finish();
    }

    /**
     * hasLoadFinished is ignored, so any reported error replaces the widget with the error view
     * until retry.
     */
    @Override
    public void showErrorView(WebView webView, boolean hasLoadFinished) {
        errorView.setVisibility(View.VISIBLE);
        webWidget.setVisibility(View.GONE);
    }

    /**
     * Each title the page reports replaces the activity title.
     */
    @Override
    public void onTitleChanged(String title) {
        MLog.i(Const.ANSEN, "标题:" + title);
        setTitle(title);
    }

    @Override
    public void onResult(DataCallback<String> dataCallback) {

    }

    @Override
    public void onWebViewStatus(int status) {
        MLog.v("XX", "onWebViewStatus:" + status);
    }

    @Override
    public void onPageStateChanged(WebView webView, boolean canGoBack, boolean canGoForward) {
    }

    private void recycleBitmaps() {
        if (firstBitmap != null && !firstBitmap.isRecycled()) {
            firstBitmap.recycle();
        }
        if (secondBitmap != null && !secondBitmap.isRecycled()) {
            secondBitmap.recycle();
        }
        if (thirdBitmap != null && !thirdBitmap.isRecycled()) {
            thirdBitmap.recycle();
        }
        if (fourthBitmap != null && !fourthBitmap.isRecycled()) {
            fourthBitmap.recycle();
        }
        if (fifthBitmap != null && !fifthBitmap.isRecycled()) {
            fifthBitmap.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmaps();
    }

    /**
     * Creates the single SettingsPresenter on first use; getPresenter returns this same instance.
     */
    public SettingsPresenter providePresenter() {
        if (presenter == null) {
            presenter = new SettingsPresenter(this);
        }
        return presenter;
    }
}
