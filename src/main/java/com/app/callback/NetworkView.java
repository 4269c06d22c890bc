/*
 * Callbacks a view implements so request code can report network problems, progress, request
 * outcomes and toast messages; BaseDialog has methods with matching signatures.
 */
package com.app.callback;

public interface NetworkView {

    void netUnable();

    void netUnablePrompt();

    void hideProgress();

    void requestDataFinish();

    void requestDataFail(String message);

    void showProgress(int message, boolean isShowCancelBtn, boolean isShowTextView);

    void showProgress(int message, boolean isShowCancelBtn);

    void showProgress();

    void showToast(int message);

    void showToast(String message);
}
