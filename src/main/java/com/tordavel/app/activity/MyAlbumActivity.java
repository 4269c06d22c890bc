/*
 * Shows the user's album as a four-column grid fed by AlbumAdapter from the list held in
 * AlbumPresenter, and lets the user add, preview, delete and upload images. Tapping the slot one
 * past the last album opens the gallery picker, and tapping any other tile opens a three-item
 * menu. The `position` field carries the tapped index from showItemMenu to the preview, the delete
 * confirmation and the replace-result branch. Images returned by the picker are appended to the
 * presenter's list already marked selected. The save button uploads the selected albums, and
 * updateEmptyState keeps its selected look and the grid in step with that selection.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.dialog.PermissionConfirmDialog;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Album;
import com.app.util.MLog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tordavel.app.R;
import com.tordavel.app.adapter.AlbumAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.dialog.CategoryDialog;
import com.tordavel.app.option.CategoryItem;
import com.tordavel.app.presenter.AlbumPresenter;
import com.tordavel.app.view.FlaggedView;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends BaseActivity implements FlaggedView {
	private RecyclerView recyclerView;
	private TextView saveText;
	
	private AlbumPresenter presenter;
	private AlbumAdapter adapter;

	/**
	 * Back closes the screen; save calls uploadAlbums only when the presenter reports at least one
	 * selected album.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId=v.getId();				
			
			if (vId==R.id.view_top_left) {
				finish();
			}else if (vId==R.id.tv_save) {
				// DoubleUtils.isFastDoubleClick() is used as a guard that drops this tap without uploading. Keep the check
				// before the empty-selection test so a blocked tap does no work.
				if (DoubleUtils.isFastDoubleClick()) {
					return;
				}
				List<Album> list=presenter.getSelectedAlbums();
				// A null or empty selection returns silently, so tapping save with nothing new
				// picked sends no request.
				if (list==null || list.size()<=0) {
					return;
				}
				presenter.uploadAlbums();
			}
		}
	};

	/**
	 * The index matches the menu built in showItemMenu: 0 previews, 1 asks to delete, and 2
	 * (cancel) falls through and does nothing.
	 */
	private CategoryDialog.OnCategorySelectListener menuListener=new CategoryDialog.OnCategorySelectListener() {
		@Override
		public void onCategorySelected(int position, CategoryItem item) {
			if (position==0) {
				findBigImage();
			}else if (position==1) {
				showDeleteConfirm();
			}
		}
	};

	private PermissionConfirmDialog.ConfirmListener deleteListener=new PermissionConfirmDialog.ConfirmListener() {
		@Override
		public void confirm() {
			showProgress();
			// Deletes the album at the index stored by the last showItemMenu call, so `position`
			// must not change while the dialog is open.
			presenter.deleteAlbum(position);
		}
	};

	/**
	 * Index of the last tapped tile, written by showItemMenu and read by findBigImage,
	 * deleteListener and the request-8 result branch.
	 */
	private int position;
	
	@Override
	protected BasePresenter getPresenter() {
		if (presenter==null) {
			presenter=new AlbumPresenter(this);
		}
		return presenter;
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_album);
		super.onCreateContent(savedInstanceState);

		saveText=(TextView) findViewById(R.id.tv_save);
		
		recyclerView=(RecyclerView) findViewById(R.id.recyclerview);
		// Four columns scrolling vertically; the picker below uses the same span count.
		recyclerView.setLayoutManager(new GridLayoutManager(MyAlbumActivity.this, 4, GridLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter=new AlbumAdapter(this, presenter));

		// The progress indicator is shown before loading starts.
		showProgress();
		presenter.loadAlbums();
	}

	@Override
	protected void addViewAction() {
		setTitle(R.string.my_album);
		setLeftPic(R.mipmap.icon_title_back, clickListener);
		findViewById(R.id.tv_save).setOnClickListener(clickListener);

		// Under the "fjxyjy" code only the save button's background changes.
		if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
			saveText.setBackgroundResource(R.drawable.shape_main_color_bg_fjxyjy);
		}
	}

	@Override
	public void showItemMenu(int position) {
		this.position=position;
		// A position equal to the album count is one past the last index, e.g. with 3 albums taps
		// 0–2 open the menu and tap 3 opens the picker.
		if (position==presenter.getAlbums().size()) {
			openImagePicker();
		}else {
			List<CategoryItem> list=new ArrayList<>();
			list.add(new CategoryItem(getString(R.string.find_big_image)));
			list.add(new CategoryItem(getString(R.string.delete_image)));
			list.add(new CategoryItem(getString(R.string.cancel)));
		
			CategoryDialog categoryDialog=new CategoryDialog(this, list);
			categoryDialog.setOnCategorySelectListener(menuListener);
			categoryDialog.show();
		}
	}

	private void showDeleteConfirm() {
		PermissionConfirmDialog confirmDialog=new PermissionConfirmDialog(this, getString(R.string.confirm_delete_this_image));
		confirmDialog.setListener(deleteListener);
		confirmDialog.show();
	}

	private void findBigImage() {
		Album album=presenter.getAlbum(position);
		MLog.i("mira", "getSmall_url:"+album.getImage_url());
		List<LocalMedia> selectList=new ArrayList<>();
		LocalMedia media=new LocalMedia();
		media.setPictureType("image/jpeg");
		media.setPath(album.getImage_url());
		selectList.add(media);
		// Previews a one-item list starting at index 0, so only the tapped image can be viewed.
		PictureSelector.create(this).externalPicturePreview(0, selectList);
	}

	// 打开相册，最多选择剩余可添加的图片数量
	private void openImagePicker() {
		// Caps selection at the free slots, e.g. a maximum of 9 with 6 albums allows 3 picks; at
		// least one pick is required, and the result comes back under request code 188.
		int num=presenter.getMaxAlbumNum()-presenter.getAlbums().size();
		PictureSelector.create(this)
			.openGallery(PictureMimeType.ofImage())
			.maxSelectNum(num)
			.minSelectNum(1)
			.imageSpanCount(4)
			.selectionMode(2)
			.previewImage(true)
			.isCamera(true)
			.imageFormat(".png")
			.isZoomAnim(true)
			.sizeMultiplier(0.5f)
			.enableCrop(false)
			.compress(false)
			.hideBottomControls(true)
			.isGif(true)
			.minimumCompressSize(100)
			.openClickSound(true)
			.showCropFrame(true)
			.showCropGrid(true)
			.circleDimmedLayer(false)
			.forResult(188);
			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; for each branch the list comes from
		// PictureSelector.obtainMultipleResult.
		if (requestCode==188) {
			// 新选择的图片追加到相册
			List<LocalMedia> list=PictureSelector.obtainMultipleResult(data);
			Album album=null;
			int type=-1;
			for (LocalMedia localMedia : list) {
				album=new Album();
				album.setImage_url(localMedia.getPath());
				// New albums start selected, so getSelectedAlbums includes them and the save
				// button can upload them.
				album.setSelected(true);
				type=PictureMimeType.a(localMedia.getMimeType());
				album.setImageType(type);
				presenter.getAlbums().add(album);
				// Called once per picked file, so the save state and grid are refreshed after
				// every append.
				updateEmptyState(presenter.getAlbums().isEmpty());
			}
		}else if (requestCode==8) {
			// 替换当前位置的图片
			List<LocalMedia> list=PictureSelector.obtainMultipleResult(data);
			Album album=null;
			int type=-1;
			for (LocalMedia localMedia : list) {
				// Every returned file overwrites the same album at `position`, so with several
				// results the last one wins.
				album=presenter.getAlbum(position);
				album.setSelected(true);
				album.setFile_auth(-1);
				album.setImage_url(localMedia.getPath());
				type=PictureMimeType.a(localMedia.getMimeType());
				album.setImageType(type);
				updateEmptyState(presenter.getAlbums().isEmpty());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void updateEmptyState(boolean isEmpty) {
		// The isEmpty argument is ignored; the save button is selected exactly when at least one
		// album is selected, then the whole grid is redrawn.
		List<Album> list=presenter.getSelectedAlbums();
		if (list!=null && list.size()>0) {
			findViewById(R.id.tv_save).setSelected(true);
		}else {
			findViewById(R.id.tv_save).setSelected(false);
		}
		adapter.notifyDataSetChanged();
	}
}
