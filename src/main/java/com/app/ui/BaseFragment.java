/*
 * Abstract base fragment that ties a presenter and a set of CoreWidget objects to the fragment
 * lifecycle. It also adds toast, delayed-progress, Activity-launch and permission helpers.
 * onCreate builds the presenter and attaches it to the host activity. onActivityCreated then
 * creates the main widget, adds it to the set and passes it the activity's intent before initData.
 * Start, resume, pause, stop and destroy calls, new intents and key events go out to every widget
 * in the set. Permission checks go through EasyPermissions, which reports back through the
 * overridden callbacks.
 */
package com.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.app.model.form.Form;
import com.app.presenter.BasePresenter;
import com.app.util.ToastManager;
import com.app.util.MLog;
import com.app.widget.CoreWidget;
import com.maning.mndialoglibrary.MProgressDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
	
	private BasePresenter presenter = null;
	protected Activity activity = null;
	private CoreWidget widget = null;
	/**
	 * A HashSet, so the order in which widgets receive lifecycle and key calls is not defined.
	 */
	private Set<CoreWidget> widgets = null;
	private FragmentListener listener = null;
	/**
	 * Created at field initialisation, so it is bound to the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler handler = new Handler();
    /**
     * The one pending delayed ProgressTask, or null when none is queued.
     */
    private Runnable delayedProgressTask;
    protected final int permissionRequestCode = 200;

	public BaseFragment() {
		super();
	}

	protected abstract BasePresenter createPresenter();

	protected  CoreWidget createWidget(){
		return null;
	}

	protected void initData(){}
	
	protected void initWidget(Bundle bundle){
		this.widget = createWidget();
		addWidget(widget);
		// The widget sees the activity's intent before initData runs.
		if(widget != null) widget.onNewIntent(getActivity().getIntent());
		initData();
	}


	public void openActivity(Class<? extends Activity> pClass) {

		openActivity(pClass, -1);
	}

	public void openActivityWithForm(Class<? extends Activity> pClass, Form value) {
		openActivityWithForm(pClass,value,-1);
	}

	public void openActivity(Class<? extends Activity> pClass, int flag) {
		openActivityWithForm(pClass, null , flag);

	}

	public void openActivityWithString(Class<? extends Activity> pClass,String value) {

		/** 使用这个函数打开activity 第二个参数的基础typ  必须是string 不然怎么都找不到加成功 **/
		Intent intent = new Intent();

		if(!TextUtils.isEmpty(value)){
			Bundle bundle = new Bundle();
			bundle.putString("str", value);
			intent.putExtras(bundle);
		}

		// Uses the activity saved in onAttach, so these launchers work only while the fragment is
		// attached.
		intent.setClass(activity, pClass);
		startActivity(intent);

	}


	public void openActivityWithForm(Class<? extends Activity> pClass, Form value,
									 int intentFLg) {
		Intent intent = new Intent();
		if (value != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("param", value);
			intent.putExtras(bundle);
		}

		if(intentFLg>-1)intent.setFlags(intentFLg);
		intent.setClass(activity, pClass);
		startActivity(intent);

	}
	public void openActivityForResult(Class<? extends Activity> pClass, int requestCode) {

		openActivityForResult(pClass, null , requestCode);
	}

	public void openActivityForResult(Class<? extends Activity> pClass, Form value, int requestCode) {
		Intent intent = new Intent();
		if (value != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("param", value);
			intent.putExtras(bundle);
		}
		intent.setClass(activity, pClass);
		// Uses the fragment's own startActivityForResult, so the result comes back to this
		// fragment's onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	protected String getResString(int resid){
		return getString(resid);
	}
	
	public void showProgress() {
		showProgressDialog("", true,false);
	}

	public void showProgress(int resid,boolean isForce) {
		showProgressDialog(getResString(resid), isForce,false);
	}

	public void showProgress(int resid,boolean isForce,boolean showNow) {
		showProgressDialog(getString(resid), isForce,showNow);
	}

	public class ProgressTask implements Runnable{

		private boolean cancelable;
		private String message;

		public ProgressTask(String message, boolean cancelable) {
			this.message = message;
			this.cancelable = cancelable;
		}

		@Override
		public void run() {
			// An empty message shows the plain spinner; otherwise only touch-outside dismissal
			// follows the cancelable flag.
			if(TextUtils.isEmpty(message) ){
				MProgressDialog.showProgress(getContext());
			}else{
				com.maning.mndialoglibrary.config.MDialogConfig mnDialogHUDParams = new com.maning.mndialoglibrary.config.MDialogConfig.Builder().isCanceledOnTouchOutside(cancelable).build();
				MProgressDialog.showProgress(getContext(), message, mnDialogHUDParams);
			}
		}


	}

	// showNow为false时延迟1.5s再显示
	public void showProgressDialog(String message, boolean isForce,boolean showNow) {
		// When shown at once, isForce controls both touch-outside and back dismissal.
		if(showNow){
			if(TextUtils.isEmpty(message) ){
				MProgressDialog.showProgress(getContext());
			}else {

				com.maning.mndialoglibrary.config.MDialogConfig mnDialogHUDParams = new com.maning.mndialoglibrary.config.MDialogConfig.Builder().isCanceledOnTouchOutside(isForce).isCancelable(isForce).build();
				MProgressDialog.showProgress(getContext(), message, mnDialogHUDParams);
			}
		}else{
			// Only the latest delayed task is kept; an earlier one still queued is removed first,
			// so hideProgress reaches every pending show.
			handler.removeCallbacks(delayedProgressTask);
			handler.postDelayed(delayedProgressTask = new ProgressTask(message, isForce),1500);
		}
	}
	
	public void hideProgress(){
		// Dropping the queued task means a show still inside its 1.5 s delay never appears. For
		// example, a delayed show at 0 s followed by hideProgress at 1 s shows nothing.
		if(delayedProgressTask!=null) {
			handler.removeCallbacks(delayedProgressTask);
			delayedProgressTask = null;
		}

		MProgressDialog.dismissProgress();
	}
	
	public void releaseWidgets() {
		if(widgets != null) {
			for(CoreWidget widget : widgets) {
				// Widgets stay in the set after onDestroy, and onDestroy later clears their views.
				widget.onDestroy();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		dismissToast();
		if(presenter != null)presenter.onPause();
		if(widgets != null) {
			for(CoreWidget widget : widgets) {
				widget.onPause();
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(presenter != null)presenter.onResume();
		if(widgets != null) {
			for(CoreWidget widget : widgets) {
				widget.onResume();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPresenter(savedInstanceState);
		// createPresenter, or the widget's presenter, must not be null, because attachView is
		// called here without a check.
		presenter.attachView(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(presenter != null) {
			presenter.onDestroy();
			presenter = null;
		}
		// Removes the pending progress task so it cannot show a dialog after destroy.
		handler.removeCallbacks(delayedProgressTask);
		releaseWidgets();
		if(widgets != null) {
			for(CoreWidget widget : widgets) {
				widget.clearViews();
			}
		}

	}
	
	public void dispatchNewIntent(Intent intent) {
		if(widgets != null) {
			for(CoreWidget widget : widgets) {
				widget.onReceiveIntent(intent);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(widgets != null) {
			for(CoreWidget widget : widgets) {
				widget.onStop();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void initPresenter(Bundle bundle) {
		presenter = createPresenter() ;
		// On first creation this runs in onCreate, before onActivityCreated assigns widget, so
		// widget is still null and createPresenter's result is kept.
		if(widget != null) presenter = widget.getPresenter();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(widgets != null) {
			for(CoreWidget widget : widgets) {
				widget.onStart();
			}
		}
	}
	
	public void showToast(int res) {
		showToast(getResString(res));
	}
	
	protected void addWidget(CoreWidget widget) {
		if(widgets == null)widgets = new HashSet<CoreWidget>();
		// A null widget is skipped, and a widget already in the set is not added twice.
		if(widget != null && !widgets.contains(widget))widgets.add(widget);
	}
	
	public void showToast(String res) {
		ToastManager.getInstance().show(activity, res);
	}

	protected void dismissToast() {
		ToastManager.getInstance().cancel();
	}
	
	public void requestDataFinish() {
		hideProgress();
	}
	
	public void setListener(FragmentListener listener) {
		this.listener = listener;
	}

	public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		if(widgets == null) return false;
		boolean ret = false;
		for(CoreWidget widget : widgets) {
			// Every widget gets the event even after one has consumed it. The method returns true
			// if any widget returned true.
			if(ret)
				widget.onKeyDown(keyCode, event);
			else
				ret = widget.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
		if(widgets == null) return false;
		boolean ret = false;
		for(CoreWidget widget : widgets) {
			if(ret)
				widget.onKeyUp(keyCode, event);
			else
				ret = widget.onKeyUp(keyCode, event);
		}
		return ret;
	}

	public boolean checkAndRequestPermissions(int requestCode, String[] Permissions, int messageStringID) {
	    boolean requested = false;
		if (!EasyPermissions.hasPermissions(getContext(), Permissions)) {
			EasyPermissions.requestPermissions(this,
					getString(messageStringID),
					requestCode,
					Permissions);
			// Returns true only when a system permission request was actually launched.
			requested = true;
		}else{
			// This class implements PermissionCallbacks, so the check always holds. The granted
			// callback runs at once with every requested permission.
			if(this instanceof EasyPermissions.PermissionCallbacks){
				onPermissionsGranted(requestCode, Arrays.asList(Permissions));
			}
		}

		return requested;
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		MLog.i("mira","onPermissionsGranted:" + requestCode + ":" + perms.size());
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		MLog.i("mira","somePermissionPermanentlyDenied:"+EasyPermissions.somePermissionPermanentlyDenied(this, perms));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MLog.i("mira","onRequestPermissionsResult requestCode" + requestCode);
		// Forwarding lets EasyPermissions decide between onPermissionsGranted and
		// onPermissionsDenied.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

}
