/*
 * Fragment base that shows request errors and a no-network flow. netUnable checks the presenter,
 * and if the network is down shows a non-cancelable dialog. Choosing to open settings starts a
 * Handler poll that rechecks every 1200 ms, toasts each failure, and after maxCount failures
 * offers wireless settings in a second dialog. stopPolling cancels the queued check and resets the
 * counter, and onDestroy calls it. A root view set by setRootView backs the title and view
 * lookups.
 */
package com.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.R;
import com.app.presenter.BasePresenter;
import com.app.listener.DialogClickListener;
import com.app.util.ToastManager;

public abstract class BaseNetView extends BaseFragment {
	/**
	 * Last dialog from showConfirmDialog; while it is showing, further calls return without
	 * stacking a second one.
	 */
	private Dialog dialog;
	protected TextView  titleView = null;
	protected TextView subtitleView = null;
	protected ImageView  leftIcon = null;
	protected ImageView  rightIcon = null;
	protected View topBar = null;
    protected View emptyView=null;
	/**
	 * Created lazily in startPolling with the no-argument Handler constructor, so it posts to the
	 * looper of the thread that first starts polling.
	 */
	private Handler handler2 = null;
	/**
	 * Built on the first pollNetwork call and reused, so the msgID and maxCount captured then stay
	 * in effect for every later poll.
	 */
	private Runnable netCheckTask = null;
	/**
	 * Failed checks in the current poll; stopPolling resets it to 0.
	 */
	private int retryCount = 0;
	private View rootView;

	public void netUnable()
	{
		// Returns without a dialog when there is no presenter or the network is up.
		BasePresenter presenter = createPresenter();
		if(null == presenter)
			return;

		if(presenter.isNetAvailable())
			return;

		hideProgress();

		showConfirmDialog(R.string.dialog_title_err_net,
				R.string.net_unable,
				R.string.btn_open_net,
				R.string.btn_open_net_cancel,
				new DialogClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int position) {
				// Position 0 is the positive button as showConfirmDialog reports it; with maxCount
				// 10 and a 1200 ms delay, checks run at 0, 1.2 … 10.8 s and the tenth failure ends
				// the poll.
				if(position==0)
				{
					createPresenter().openNetSetting();
					//轮询检测网络
					pollNetwork(R.string.net_unable_opening_net, 10);
				}
			}
		});
	}
	public void netUnablePrompt(){
		hideProgress();
		showToast(R.string.net_unable_prompt);
	}
	public void requestDataFail(final String error)
	{
		hideProgress();
		if(!TextUtils.isEmpty(error))
			showToast(error);
	}
	private boolean dialogEnabled = true;

	private void showConfirmDialog(
			int titleID,
			int messageID,
			int btnOkID, int btnCancelID,
			final DialogClickListener listener)
	{
		// Skips when the activity is finishing, when dialogs are disabled, or when the previous
		// dialog is still on screen.
		if(activity.isFinishing())
			return;

		if(!dialogEnabled)
			return;

		if(null != dialog && dialog.isShowing())
		{
			return;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(messageID);
		builder.setTitle(titleID);
		builder.setCancelable(false);
		builder.setPositiveButton(btnOkID,
				new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				try {
					listener.onClick(dialog,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton(btnCancelID, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onClick(dialog, 1);
			}
		});


		dialog = builder.create();

         dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
         });
         
		dialog.show();

	}


	/**显示吐丝，来自Resource 中的String 资源*/
	@Override
	public void showToast(int resID)
	{
		showToast(activity.getResources().getString(resID));
	}


	/**显示吐丝*/
	@Override
	public void showToast(String msg)
	{
		showCustomToast(msg,-1,-1);
	}

	protected void showCustomToast(String msg, int xOffset, int yOffset){
		// 17 即 Gravity.CENTER
		ToastManager.getInstance().show(activity,msg, R.layout.toast_msg, R.id.txt_toast_message, 17, xOffset, yOffset);
	}

	private void showConfirmDialogInContext(
			int titleID,
			int messageID,
			int btnOkID, int btnCancelID,Context ctx,
			final DialogClickListener listener)
	{


		// Unlike showConfirmDialog, this has no finishing, enabled or already-showing guard, and
		// the listener receives null instead of the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(messageID);
		builder.setTitle(titleID);
		builder.setCancelable(false);
		builder.setPositiveButton(btnOkID,
				new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				try {
					listener.onClick(null,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton(btnCancelID, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onClick(null, 1);
			}
		});

		builder.create().show();
	}

	protected void pollNetwork(final int msgID,final int maxCount)
	{
		// Cancels any queued check and zeroes retryCount before scheduling, so a repeated call
		// restarts the count instead of adding a second chain.
		startPolling();

		if(netCheckTask==null)
			netCheckTask = new Runnable() {
				@Override
				public void run() {

					BasePresenter presenter = createPresenter();
					if(null == presenter)
						return;

					if(presenter.isNetAvailable())
					{
						stopPolling();
						showToast(R.string.net_unable_open_net_success);
						onNetRecovered();
					}
					else
					{
						retryCount++;

						if(retryCount >= maxCount)
						{
							stopPolling();
							dismissToast();
							showConfirmDialogInContext(
									R.string.dialog_title_err_net,
									R.string.net_unable_prompt,
									R.string.net_unable_open_netsetting,
									R.string.btn_open_net_cancel,activity,new DialogClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,int position)
								{
									// The dialog argument is always null from
									// showConfirmDialogInContext, and the button handler has
									// already dismissed it.
									if(getActivity()!=null) {
										if (dialog != null)
											dialog.dismiss();
									}

									if(position==0)
									{
										openWirelessSettings();
									}
								}
							});
							return;
						}

						showToast(msgID);

						// Reposts the same runnable, so only one check is queued at a time.
						handler2.postDelayed(this, 1200);
					}
				}
			};

		handler2.postDelayed(netCheckTask, 0);


	}

	private void stopPolling()
	{
		if(handler2!=null && netCheckTask!=null)
			handler2.removeCallbacks(netCheckTask);

		retryCount = 0;
	}

	private void startPolling()
	{
		stopPolling();

		if(handler2==null)
			handler2 = new Handler();
	}

	/**
	 * Empty hook for subclasses, called once the network comes back during a poll.
	 */
	protected void onNetRecovered()
	{

	}

	@Override
	public void onDestroy()
	{
		// Removes the queued check so it cannot fire toasts or dialogs after the fragment is
		// destroyed.
		stopPolling();
		super.onDestroy();
	}

	/**
	 * Opens up the internal wireless settings of the device
	 */
	protected void openWirelessSettings(){

		final Intent intent;
		// Above API level 10 the settings action is used; older versions get an explicit component
		// for the settings app's wireless screen.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings","com.android.settings.WirelessSettings"));
            intent.setAction(Intent.ACTION_VIEW);
		}

		startActivity(intent);
	}

	protected void setRootView(View view) {
		this.rootView = view;
	}

	protected TextView setTitleText(int strId) {
		// Needs setRootView first; otherwise rootView is null and this throws
		// NullPointerException, as does findView.
		TextView title = (TextView) rootView.findViewById(R.id.txt_top_center);
		title.setText(strId);
		return title;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException where the
		// result is assigned.
		return (T) rootView.findViewById(id);
	}
}
