/*
 * Keeps the album list behind a FlaggedView. loadAlbums appends albums from the server.
 * uploadAlbums sends the selected albums' images from a worker thread, then reports back through
 * the handler on the handler's own thread. deleteAlbum either drops a selected entry locally or
 * asks the server first. The albums list is shared by all these paths and by the view through
 * getAlbums, so every index argument refers to its current order. Each path ends by calling
 * updateEmptyState, so the view's empty state follows the list.
 */
package com.tordavel.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BaseViewPresenter;
import com.app.model.RuntimeData;
import com.app.model.protocol.AlbumListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.view.FlaggedView;

import java.util.ArrayList;
import java.util.List;

public class AlbumPresenter extends BaseViewPresenter {
	private FlaggedView view;
	private List<Album> albums;
	private UserApi controller;
	/**
	 * The message code the upload thread posts when its loop ends; handleMessage ignores any other
	 * code.
	 */
	private final int successWhat = 1;
	/**
	 * The Handler is built along with the presenter, so handleMessage runs on that thread's
	 * looper; the upload thread only posts a message and leaves all view calls to this method.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==successWhat){
				view.showToast(R.string.upload_success);
				view.requestDataFinish();
				// Selected albums stay in the list whether or not their upload succeeded, so
				// emptiness is checked again here.
				view.updateEmptyState(albums.isEmpty());
			}
		}
	};
	public AlbumPresenter(FlaggedView view) {
		this.view = view;
		albums = new ArrayList<Album>();
		if(controller==null){
			controller= AppController.getUserApi();
		}
	}

	public void loadAlbums() {
		// The request passes an empty string as the first argument; the reply arrives in
		// dataCallback, which forwards it to onAlbumsLoaded.
		controller.loadAlbum("", new DataCallback<AlbumListP>() {

			@Override
			public void dataCallback(AlbumListP object) {
				onAlbumsLoaded(object);
			}

			public void onAlbumsLoaded(final AlbumListP result) {
				// requestDataFinish runs before the result check, so the view leaves its loading
				// state even when checkResult rejects the result.
				view.requestDataFinish();
				if (!checkResult(result, true)) {
					return;
				}
				if (result.getError() == 0) {
					if(result.getAlbums() != null){
						// Appends to whatever the list already holds; nothing here clears it
						// first.
						albums.addAll(result.getAlbums());
					}
					view.updateEmptyState(albums.isEmpty());
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	public void uploadAlbums() {
		view.showProgress(R.string.loading, false, true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String fileId="";
				// Selection is read once, before any upload, so later selection changes don't
				// alter which albums this run sends.
				List<Album> needUpAlbums = getSelectedAlbums();
				for(int i=0;i<needUpAlbums.size();i++){
					Album album = needUpAlbums.get(i);
					// uploadFile runs synchronously on this worker thread with the album's image
					// URL; an empty id skips the album and leaves it selected.
					fileId = AppController.getRegionApi().uploadFile(album.getImage_url());
					if(TextUtils.isEmpty(fileId)){
						MLog.i("ansen", "阿里云上传失败");
						continue;
					}
					applyUploadResult(fileId,album);
				}
				// Posted once after the loop whatever each album's outcome, so handleMessage runs
				// even when every upload was skipped.
				Message message = handler.obtainMessage();
				message.what = successWhat;
				message.sendToTarget();
			}
		}).start();

	}

	/**
	 * Runs on the upload thread, where getAlbum returns its result directly. On error 0 the album
	 * is unselected, its file_auth is set to 0 and its id is replaced by the first returned
	 * album's id when the reply holds one.
	 */
	private void applyUploadResult(final String fileId, final Album album) {
		AlbumListP result = controller.getAlbum(fileId);
		if (result.getError() == 0) {
			album.setSelected(false);
			album.setFile_auth(0);
			if(result.getAlbums()!=null&&result.getAlbums().size()>0){
				album.setId(result.getAlbums().get(0).getId());
			}
		}
	}

	public void deleteAlbum(final int index) {
		// A selected album is removed locally with no server call. An unselected one goes through
		// subscribeUser with its id and is removed only when the reply has error 0. The reply
		// removes by the index given at call time, so the list must not shift before the reply
		// arrives.
		if(getAlbum(index).isSelected()){
			view.requestDataFinish();

			albums.remove(index);
			view.updateEmptyState(albums.isEmpty());
		}else{
			controller.subscribeUser(getAlbum(index).getId(),  new DataCallback<GeneralResultP>() {
				@Override
				public void dataCallback(GeneralResultP object) {
					onAlbumDeleted(object);
				}
				public void onAlbumDeleted(GeneralResultP result) {
					view.requestDataFinish();
					if (!checkResult(result, true)) {
						return;
					}
					if (result.getError() == 0) {
						albums.remove(index);
						view.updateEmptyState(albums.isEmpty());
					} else {
						view.showToast(result.getError_reason());
					}
				}
			});
		}
	}

	public void showAlbumDetail(int index) {
		view.showItemMenu(index);
	}

	public List<Album> getAlbums() {
		return albums;
	}

	public Album getAlbum(int index) {
		return albums.get(index);
	}

	public List<Album> getSelectedAlbums() {
		// Builds a new list on each call, empty when nothing is selected; the Album objects in it
		// are the same ones held in albums.
		List<Album> selectedAlbums = new ArrayList<Album>();
		for (int i = 0; i < getAlbums().size(); i++) {
			Album album = getAlbum(i);
			if(album.isSelected()){
				selectedAlbums.add(album);
			}
		}
		return selectedAlbums;
	}

	public User getUser(){
		return controller.getCurrentUser();
	}
	public int getMaxAlbumNum(){
		return getUser().getMax_album_num();
	}
	public String getXCode(){
		return RuntimeData.getInstance().getAppConfig().xCode;
	}
	@Override
	public NetworkView getView() {
		return view;
	}

}
