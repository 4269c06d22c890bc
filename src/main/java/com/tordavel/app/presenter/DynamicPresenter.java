/*
 * Pages feed items into dynamics for an AlbumView, using lastResponse as paging state. refresh
 * nulls its feeds so the next reply replaces the list, and loadMore extends the list until
 * isLastPaged. Deletion goes through confirmAction, and item taps are forwarded to the view by
 * position.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserApi;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.DynamicListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.Dynamic;
import com.tordavel.app.view.AlbumView;

import java.util.ArrayList;
import java.util.List;

public class DynamicPresenter extends BasePresenter {
	private AlbumView view;
	private DynamicListP lastResponse;
	private List<Dynamic> dynamics;
	private UserApi controller;

	private DataCallback<DynamicListP> dynamicListCallback = new DataCallback<DynamicListP>() {
		@Override
		public void dataCallback(DynamicListP object) {
			onDynamicsLoaded(object);
		}
		public void onDynamicsLoaded(DynamicListP result) {
			view.requestDataFinish();
			if (!checkResult(result, true)) {
				return;
			}
			if (result.getError() == 0) {
				// This tests the previous response: null feeds, set by refresh or the initial
				// empty response, mean the new page replaces the list instead of extending it.
				if (lastResponse.getFeeds() == null) {
					dynamics.clear();
				}
				// Stored before appending, so the next loadMore continues from this reply.
				lastResponse = result;
				if (result.getFeeds() != null) {
					dynamics.addAll(result.getFeeds());
				}
				view.updateEmptyState(dynamics.isEmpty());
			} else {
				view.showToast(result.getError_reason());
			}
		}
	};

	public DynamicPresenter(AlbumView view) {
		this.view = view;
		lastResponse = new DynamicListP();
		dynamics = new ArrayList<Dynamic>();
		controller = AppController.getUserApi();
	}

	public void refresh() {
		lastResponse.setFeeds(null);
		controller.loadDynamics(lastResponse, dynamicListCallback);
	}

	public void loadMore() {
		// At the last page no request is sent and no message is shown; the view only leaves its
		// loading state.
		if (lastResponse.isLastPaged()) {
			view.requestDataFinish();
		} else {
			controller.loadDynamics(lastResponse, dynamicListCallback);
		}
	}

	public void deleteDynamic(String id) {
		// The reply's error_reason is shown on success as well, as the server's message.
		// removeItem takes no position, so the view tracks which item is being deleted.
		controller.confirmAction(id, new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP object) {
				onDynamicDeleted(object);
			}

			public void onDynamicDeleted(GeneralResultP result) {
				if(!checkResult(result,true)){
					return;
				}
				if (result.getError_code() == 0) {
					view.showToast(result.getError_reason());
					view.removeItem();
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}

	public void previewAlbums(List<Album> albums, int position) {
		view.showAlbums(albums, position);
	}
	public void openDynamic(int position) {
		view.showDeleteDialog(position);
	}
	public void openComments(int position) {
		view.showComments(position);
	}

	public List<Dynamic> getDynamics() {
		return dynamics;
	}

	public Dynamic getDynamic(int position) {
		return dynamics.get(position);
	}

	@Override
	public NetworkView getView() {
		return view;
	}

}
