/*
 * Launch activity base that, in a task posted to its decor view, initialises RuntimeData, runs the
 * permission and SDK hooks, saves the query part of an incoming link into uri and marks the app
 * active. Subclasses override the empty hooks and use the prompt helpers.
 */
package com.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.app.core.R;
import com.app.model.RuntimeData;
import com.app.util.MLog;

public abstract class CoreLaunchActivity extends CoreActivity {
	protected String uri = "";

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		// Posting defers this setup to the view's message queue, so it runs after onAfterCreate
		// has returned.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				MLog.i("kestrel", "CoreLauncheActivity onAfterCreate");
				RuntimeData.getInstance().initLazy();
				checkPermissions();// 检查权限

				registerSDK();

				processAndroidScheme();
				// Runs last; becomeActive ignores the call while RuntimeData.isInit is false.
				CoreApplication.getApplication().becomeActive();
			}
		});
	}

	/**
	 * 检查权限
	 */
	public void checkPermissions() {
	}

	/**
	 * 注册SDK
	 */
	public void registerSDK() {

	}

	/**
	 * 网络请求开始
	 */
	public void startRequestData() {

	}

	/**
	 * 处理AndroidScheme，保存uri中"?"之后的部分
	 */
	private void processAndroidScheme() {
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		String uriPath = intent.getDataString();
		Log.e("kestrel", "scheme:" + scheme + " uriPath:" + uriPath + " getData:" + intent.getData());
		if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(uriPath))
			return;

		uri = uriPath.substring(uriPath.indexOf("?") + 1, uriPath.length());
		MLog.i("kestrel", "uri:" + uri);
	}

	protected void netCanUse() {
	}

	/**
	 * 网络不可用提示
	 */
	public void netUnablePrompt() {
		hideProgress();
		showToast(R.string.net_unable_prompt);
	}

	/**
	 * 请求数据返回异常（弹出Toast提示）
	 */
	public void requestDataFail(String title) {
		hideProgress();
		if (!TextUtils.isEmpty(title))
			showToast(title);
	}

}
