/*
 * Keeps the welcome screen up for at least one second after the presenter is created before
 * calling view.goNext, and reports whether a user is logged in.
 */
package com.tordavel.app.presenter;

import android.os.Handler;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.UserApi;
import com.app.presenter.BaseViewPresenter;
import com.app.util.MLog;
import com.tordavel.app.view.ActionView;

public class WelcomePresenter extends BaseViewPresenter{
	private UserApi controller;
	private ActionView view;
	/**
	 * Taken when the presenter is constructed, so the wait counts from creation, not from the
	 * proceed call.
	 */
	private long startTime = System.currentTimeMillis();
	private final long delayMillis = 1000;

	public WelcomePresenter(ActionView view) {
		this.view = view;
		if(controller==null){
			controller= AppController.getUserApi();
		}
	}
	public void proceed(){
		MLog.i("ansen","start");
		// Example: proceed at 300 ms posts goNext after 700 ms, and at 1500 ms it calls goNext at
		// once. Exactly 1000 ms takes the delayed branch with a 0 ms delay.
		long currentTime = System.currentTimeMillis() - startTime;
		if(currentTime > delayMillis){
			view.goNext();
		}else{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.goNext();
				}
			},delayMillis - currentTime);
		}

	}
	public boolean isLoggedIn(){
		return controller.isUserLoggedIn();
	}
	@Override
	public NetworkView getView() {
		return view;
	}
}
