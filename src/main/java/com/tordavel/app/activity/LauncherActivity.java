/*
 * Holds app start behind runtime permissions and then routes the user onward. checkPermissions
 * shows an explanation dialog when storage or phone-state permission is missing, and otherwise
 * moves to the location step. The dialog's open button requests the two permissions directly on
 * one press and sends the user to the app settings page on the next press, or as soon as a
 * permanent denial has been recorded. Grants and returns from settings both lead into
 * checkStoragePermissionAndProceed. requestLocationPermission asks for location only the first
 * time, using a flag in SPManager, and then reaches appStart whether or not it is granted. When
 * startFinish reports activation, the presenter proceeds and goNext opens the main or login
 * screen.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.activity.CoreLaunchActivity;
import com.app.model.RuntimeData;
import com.app.util.MLog;
import com.app.util.SPManager;
import com.app.util.Util;
import com.tordavel.app.R;
import com.tordavel.app.dialog.RequestPermissionDialog;
import com.tordavel.app.dialog.RequestPermissionDialog.PermissionListener;
import com.tordavel.app.presenter.WelcomePresenter;
import com.tordavel.app.view.ActionView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 应用启动页面
 * <p>
 * 应用启动时的引导页面，负责处理权限申请和路由分发。
 * </p>
 *
 * <p><b>权限申请：</b></p>
 * <ul>
 *   <li>存储权限</li>
 *   <li>电话权限：读取设备信息</li>
 *   <li>定位权限：获取用户位置信息</li>
 * </ul>
 *
 * <p><b>启动流程：</b></p>
 * <ol>
 *   <li>检查并申请必要权限</li>
 *   <li>检查应用激活状态</li>
 *   <li>加载用户信息</li>
 *   <li>根据登录状态导航</li>
 * </ol>
 */
public class LauncherActivity extends CoreLaunchActivity implements CoreActivity.CancelCallback, ActionView,
        EasyPermissions.RationaleCallbacks {

    private WelcomePresenter presenter;

    private RequestPermissionDialog permissionDialog;

    /**
     * Request code for the app settings page; onActivityResult matches it to recheck permissions
     * on return.
     */
    private final int appSettingsRequestCode = 1;

    /**
     * 是否已直接请求过一次权限，再次点击时跳转设置页
     */
    private boolean permissionRequested = false;

    /**
     * 记录是否已请求过位置权限的键
     */
    private String firstLocationPermissionKey = "first_location_permission";

    /**
     * Kept distinct from the literal 200 that the storage and phone request uses, because both
     * permission callbacks branch on the code.
     */
    private int locationRequestCode = 400;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launcher);
        super.onCreateContent(savedInstanceState);
        setCancelCallback(this);
        permissionDialog = new RequestPermissionDialog(this);
        permissionDialog.setListener(permissionDialogListener);
        permissionDialog.stopPolling();
    }

    @Override
    protected void startFinish(boolean isActivited) {
        MLog.i("applog", "startFinish isActivited:" + isActivited + " isInit:" + RuntimeData.getInstance().isInit);
        // Only an activated start moves on; otherwise this callback only logs.
        if (isActivited) {
            MLog.i("applog", "激活成功 并且初始化完成");
            presenter.proceed();
        }
    }

    @Override
    public void checkPermissions() {
        // Both permissions must be held; if either is missing, the dialog is shown instead of
        // starting the location step.
        if (!EasyPermissions.hasPermissions(this, storageAndPhonePermissions)) {
            permissionDialog.show();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * 跳转完成
     */
    @Override
    public void goNext() {
        if (presenter.isLoggedIn()) {
            goToMainActivity();
        } else {
            goTo(LoginActivity.class);
        }
        // The launcher closes after either route, so Back does not return to it.
        finish();
    }

    private String[] storageAndPhonePermissions =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
    private String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private void goToMainActivity() {
        // uri is cleared after use, so a later call to this method goes to the main activity
        // without it.
        if (TextUtils.isEmpty(uri)) {
            goTo(RuntimeData.getInstance().getAppConfig().mainActivity);
        } else {
            goTo(RuntimeData.getInstance().getAppConfig().mainActivity, uri);
        }
        uri = "";
    }

    @Override
    public void cancelCallback() {
        finish();
    }

    @Override
    protected com.app.presenter.BasePresenter getPresenter() {
        if (null == presenter) {
            presenter = new WelcomePresenter(this);
        }
        return presenter;
    }

    /**
     * 权限说明弹窗的回调
     */
    private PermissionListener permissionDialogListener = new PermissionListener() {
        @Override
        public void onOpen() {
            // Set in onPermissionsDenied once the system reports a permanent denial; after that,
            // the open button goes straight to settings.
            boolean deniedForever = SPManager.getInstance().getBoolean("launcher_permission_denied");
            // 存储和电话权限都已授予
            if (EasyPermissions.hasPermissions(LauncherActivity.this, storageAndPhonePermissions)) {
                checkStoragePermissionAndProceed();
            } else if (deniedForever) {
                Util.gotoAppDetailSettingIntent(LauncherActivity.this, appSettingsRequestCode);
            } else {
                // The open button alternates between a direct request and the settings page: the
                // first press requests, the second opens settings and resets the flag, and the
                // third requests again.
                if (permissionRequested) {
                    permissionRequested = false;
                    Util.gotoAppDetailSettingIntent(LauncherActivity.this, appSettingsRequestCode);
                } else {
                    permissionRequested = true;
                    //直接请求权限
                    ActivityCompat.requestPermissions(LauncherActivity.this,
                            LauncherActivity.this.storageAndPhonePermissions, 200);
                }
            }
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    @Override
    public void cancelOpenSetting() {
        // 不需要任何处理
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        MLog.i("applog", "onRationaleAccepted");
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        MLog.i("applog", "onRationaleDenied");
        // A refused rationale still starts the app instead of stopping here.
        appStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == appSettingsRequestCode) {
            MLog.i("applog", "设置界面授权回来");
            // If the user returns from settings without granting, this does nothing more.
            checkStoragePermissionAndProceed();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        super.onPermissionsGranted(requestCode, list);
        MLog.i("applog", "onPermissionsGranted size:" + list.size());
        // A storage/phone grant goes through the full recheck; a location grant calls
        // requestLocationPermission again, which now finds the flag set and calls appStart.
        if (requestCode == 200) {
            checkStoragePermissionAndProceed();
        } else if (requestCode == locationRequestCode) {
            // 位置权限授权后继续启动
            requestLocationPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        super.onPermissionsDenied(requestCode, list);
        MLog.i("applog", "onPermissionsDenied size:" + list.size());
        if (requestCode == 200) {
            // A plain denial shows the dialog again; a permanent one only records the flag and
            // leaves the dialog as it is.
            if (!EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                permissionDialog.show();
            } else {
                // 记录权限已被永久拒绝
                SPManager.getInstance().putBoolean("launcher_permission_denied", true);
            }
        } else if (requestCode == locationRequestCode) {
            // 位置权限被拒绝也不影响启动，继续走流程
            requestLocationPermission();
        }
    }

    /**
     * 检查存储权限和电话权限（合并在一起）
     */
    private void checkStoragePermissionAndProceed() {
        // Does nothing unless both permissions are now held.
        if (EasyPermissions.hasPermissions(this, storageAndPhonePermissions)) {
            // 存储权限和电话权限都已授予
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            // 继续后续流程
            requestLocationPermission();
        }
    }

    /**
     * 请求位置权限（仅首次请求）
     */
    private void requestLocationPermission() {
        // 检查是否已经第一次请求过位置权限
        if (SPManager.getInstance().getBoolean(firstLocationPermissionKey)) {
            // 已经请求过，直接继续启动
            appStart();
        } else {
            // 第一次请求，标记并请求位置权限
            SPManager.getInstance().putBoolean(firstLocationPermissionKey, true);
            // The flag is stored before asking, so the grant or deny callback for this code
            // reenters requestLocationPermission and reaches appStart instead of asking again.
            ActivityCompat.requestPermissions(this, locationPermissions, locationRequestCode);
        }
    }

}
