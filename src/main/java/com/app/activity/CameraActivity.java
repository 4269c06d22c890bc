/*
 * Base activity that gets a picture from the camera or the album through a lazily created
 * CameraPresenter, which subclasses reach via takePicture, selectAlbum or camera. Each entry point
 * first binds the caller's DataCallback and class to the presenter, so results go to the latest
 * binding. takePicture shows a bottom popup or a dialog whose choices call the presenter's
 * takePhoto, pickAlbum or cancel. On SDK above 22 the popup's camera choice first requests the
 * camera permission, and onRequestPermissionsResult takes the photo.
 */
package com.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.callback.ActivityLauncher;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.presenter.BasePresenter;
import com.app.presenter.CameraPresenter;

/**
 * 拍照/选择相册图片的基础界面
 *
 */
public abstract class CameraActivity extends SimpleCoreActivity implements ActivityLauncher {
	private String[] perms = { Manifest.permission.CAMERA };
	/**
	 * Matched in onRequestPermissionsResult to pick out this class's camera permission request.
	 */
	private final int PERMS_REQUEST_CODE = 200; // SDK>22权限请求Code
	protected final int CAMERA_STYLE_MENU = 0;// 从底部弹出
	protected final int CAMERA_STYLE_DIALOG = 1;// 使用Dialog

	private CameraPresenter cameraPresenter = null;

	/**
	 * 弹出拍照菜单，包含看照片，打开相册，取消
	 * 
	 * @param netDataHandler
	 *            照片处理回调
	 */
	public void takePicture(DataCallback<String> netDataHandler, Class<?> c, int cameraStyle) {
		// Creates and registers the presenter on first use so the bind below has a target.
		initPresenter();
		cameraPresenter.bindCallback(netDataHandler, c);
		// Any other cameraStyle value binds the callback but shows nothing.
		if (cameraStyle == CAMERA_STYLE_DIALOG) {
			showTakePictureDialog();
		} else if (cameraStyle == CAMERA_STYLE_MENU) {
			showTakePictureMenu();
		}
	}

	/**
	 * 弹出拍照菜单，包含看照片，打开相册，取消
	 * 
	 * @param netDataHandler
	 *            照片处理回调
	 */
	public void takePicture(float ratio, DataCallback<String> netDataHandler, Class<?> c, int cameraStyle) {
		initPresenter();
		cameraPresenter.bindCallback(netDataHandler, c);
		// A ratio of 0 keeps whatever ratio the presenter already has.
		if (ratio != 0)
			cameraPresenter.setRatio(ratio);

		if (cameraStyle == CAMERA_STYLE_DIALOG) {
			showTakePictureDialog();
		} else if (cameraStyle == CAMERA_STYLE_MENU) {
			showTakePictureMenu();
		}
	}

	/**
	 * 从相册选择照片
	 * 
	 * @param netDataHandler
	 *            照片处理回调
	 */
	public void selectAlbum(DataCallback<String> netDataHandler, Class<?> c) {
		// Does not create the presenter; it must already exist from takePicture or getPresenter.
		cameraPresenter.bindCallback(netDataHandler, c);
		cameraPresenter.pickAlbum();
	}

	/**
	 * 拍照
	 * 
	 * @param netDataHandler
	 *            照片处理回调
	 */
	public void camera(DataCallback<String> netDataHandler, Class<?> c) {
		cameraPresenter.bindCallback(netDataHandler, c);
		cameraPresenter.takePhoto();
	}

	// 选择菜单，含看照片，打开相册，取消
	public void showTakePictureMenu() {
		// First child of the content view, used only as the anchor for showAtLocation.
		final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		View mMenuView = View.inflate(this, R.layout.camera_pop_menu, null);
		Button btnCamera = (Button) mMenuView.findViewById(R.id.btn_camera_pop_camera);
		Button btnAlbum = (Button) mMenuView.findViewById(R.id.btn_camera_pop_album);
		Button btnCancel = (Button) mMenuView.findViewById(R.id.btn_camera_pop_cancel);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// Sized to the full screen so the translucent background set below covers everything
		// behind the menu.
		final PopupWindow menuWindow = new PopupWindow(mMenuView, width, height);
		menuWindow.setAnimationStyle(R.style.animation_camera_pop_menu);
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(false);
		View.OnClickListener itemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == btnCamera) {
					// On SDK above 22 the photo is taken only once the permission result arrives.
					if (Build.VERSION.SDK_INT > 22) { // 6.0以后版本
						requestPermissions(perms, PERMS_REQUEST_CODE);
					} else {
						cameraPresenter.takePhoto();
					}
				} else if (v == btnAlbum) {
					cameraPresenter.pickAlbum();
				} else if (v == btnCancel) {
					cameraPresenter.cancel();
				}
				// Every button closes the popup, including the camera button while its permission
				// request is still pending.
				menuWindow.dismiss();
			}
		};
		btnCamera.setOnClickListener(itemsOnClick);
		btnAlbum.setOnClickListener(itemsOnClick);
		btnCancel.setOnClickListener(itemsOnClick);
		menuWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		menuWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 选择菜单，含看照片，打开相册，取消
	public void showTakePictureDialog() {
		String[] btnArry = getResources().getStringArray(R.array.array_takepic);
		// setCancelable(false) means back presses and outside taps cannot close it; only picking
		// an item does.
		new AlertDialog.Builder(this).setItems(btnArry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indexes follow the order of R.array.array_takepic, so that array must list
				// camera, album and cancel in this order.
				switch (which) {
				case 0: // 拍照
					cameraPresenter.takePhoto();
					break;
				case 1: // 打开相册
					cameraPresenter.pickAlbum();
					break;
				case 2: // 取消
					cameraPresenter.cancel();
					dialog.cancel();
					break;
				}
			}
		}).setCancelable(false).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only index 0 is read because perms holds just the camera permission; an empty array
		// counts as denied.
		if (requestCode == PERMS_REQUEST_CODE) {
			// 请求被中断时grantResults为空
			boolean storageAccepted = grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (storageAccepted) {
				cameraPresenter.takePhoto();
			} else {
				showToast(R.string.no_permissions);
			}
		}
	}

	/**
	 * setActivityResult is called only when this method creates the presenter; a presenter first
	 * made by getPresenter is not registered here.
	 */
	private void initPresenter() {
		if (cameraPresenter == null) {
			cameraPresenter = new CameraPresenter(this, this);
			setActivityResult(cameraPresenter);
		}
	}

	@Override
	protected BasePresenter getPresenter() {
		if (cameraPresenter == null)
			cameraPresenter = new CameraPresenter(this, this);
		return cameraPresenter;
	}
}
