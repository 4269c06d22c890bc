package com.app.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.app.callback.NetworkView;
import com.app.controller.BaseController;
import com.app.controller.MainApi;
import com.app.core.R;
import com.app.model.protocol.BaseProtocol;

/**
 * Base of every presenter: knows the screen it is attached to, gives access to the main API and
 * checks a server response before the subclass reads it. Subclasses return their view from
 * getView().
 */
public abstract class BasePresenter {

    /**
     * Null before attachView and after detachView; getContext then falls back to the application.
     */
    private FragmentActivity activity = null;

    /**
     * May return null; checkResponse then returns false without any prompt.
     */
    public abstract NetworkView getView();

    /**
     * Called by CoreActivity after onCreate and by BaseFragment in onCreate.
     */
    public void attachView(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the activity is destroyed; the presenter ends with it.
     */
    public void detachView() {
        // onDestroy runs before activity is cleared, so release code can still reach the screen.
        onDestroy();
        activity = null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Subclasses that register listeners override this (or release) and call super.
     */
    public void onDestroy() {
        // CallDialogPresenter.release() calls onDestroy() in turn; the guard keeps that to one round.
        if (releasing) {
            return;
        }
        releasing = true;
        try {
            release();
        } finally {
            // Reset in finally so a throwing release does not block a later onDestroy.
            releasing = false;
        }
    }

    private boolean releasing;

    public void release() {
    }

    public MainApi getAppController() {
        return BaseController.getMainApi();
    }

    /**
     * A null response means the request failed before the server answered: progress is hidden
     * and, with showPrompt, the view is told why. Any non-null response passes; its error code is
     * left to the caller.
     */
    public boolean checkResponse(BaseProtocol response, boolean showPrompt) {
        if (response != null) {
            return true;
        }
        NetworkView view = getView();
        if (view != null) {
            view.requestDataFinish();
            if (showPrompt) {
                // Without a network the user gets the network prompt; with one, the request or
                // server failed.
                if (isNetAvailable()) {
                    view.showToast(R.string.error_get_data_fail);
                } else {
                    view.netUnablePrompt();
                }
            }
        }
        return false;
    }

    /**
     * checkResult, checkCallbackData and isValidResponse all behave exactly as checkResponse.
     */
    public boolean checkResult(BaseProtocol response, boolean showPrompt) {
        return checkResponse(response, showPrompt);
    }

    public boolean checkCallbackData(BaseProtocol response, boolean showPrompt) {
        return checkResponse(response, showPrompt);
    }

    public boolean isValidResponse(BaseProtocol response, boolean showPrompt) {
        return checkResponse(response, showPrompt);
    }

    public boolean isNetAvailable() {
        // A null manager counts as no network.
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the system wireless settings.
     */
    public void openNetSetting() {
        Context context = getContext();
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The attached screen, or the application when the presenter belongs to a dialog.
     */
    private Context getContext() {
        if (activity != null) {
            return activity;
        }
        return BaseController.getMainApi().getAppContext();
    }
}
