/*
 * Pages call records into recordList for an IndexedView. refresh and loadMore both pass the
 * records object and the same callback to loadMoreCallRecords. records holds the last page
 * response, and a null dialogs list on it marks the next reply as a first page that replaces
 * recordList instead of extending it. deleteRecord hides a record on the server, then removes it
 * locally.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.ChatApi;
import com.app.controller.DataCallback;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BaseViewPresenter;
import com.app.model.protocol.CallRecordListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.CallRecord;
import com.tordavel.app.R;
import com.tordavel.app.view.IndexedView;

import java.util.ArrayList;
import java.util.List;

public class CallRecordPresenter extends BaseViewPresenter {
	private IndexedView view;
	/**
	 * Last page response, sent back as paging state; it starts as an empty CallRecordListP, so
	 * getDialogs is null before the first load.
	 */
	private CallRecordListP records;
	private List<CallRecord> recordList;
	private ChatApi controller;
	private VoiceDialogApi userController;

	private DataCallback<CallRecordListP> callRecordCallback = new DataCallback<CallRecordListP>() {
		@Override
		public void dataCallback(CallRecordListP object) {
			onRecordsLoaded(object);
		}

		public void onRecordsLoaded(CallRecordListP result) {
			view.requestDataFinish();
			if (!checkResult(result, true)) {
				return;
			}
			if (result.getError() == 0) {
				// This tests the previous response, not the new one. After refresh has nulled its
				// dialogs, the list is emptied before the new page is added; on loadMore the old
				// dialogs are still set, so the page is appended.
				if (records.getDialogs() == null) {
					recordList.clear();
				}
				// Stored before appending, so the next loadMore pages on from this reply.
				records = result;
				if (result.getDialogs() != null) {
					recordList.addAll(result.getDialogs());
				}
				view.updateEmptyState(recordList.isEmpty());
			} else {
				view.showToast(result.getError_reason());
			}
		}
	};

	public CallRecordPresenter(IndexedView view) {
		this.view = view;
		records = new CallRecordListP();
		recordList = new ArrayList<CallRecord>();
		controller = AppController.getChatApi();
		userController= AppController.getVoiceDialogApi();
	}

	public void refresh() {
		// Nulling the dialogs is what makes the callback clear recordList when the reply comes in.
		records.setDialogs(null);
		controller.loadMoreCallRecords(records, callRecordCallback);
	}

	public void loadMore() {
		// At the last page no request is sent; requestDataFinish still ends the view's loading
		// state.
		if (records.isLastPaged()) {
			view.showToast(R.string.last_page);
			view.requestDataFinish();
			return;
		}
		controller.loadMoreCallRecords(records, callRecordCallback);
	}

	public void openHistory(String url) {
		AppController.getMainApiImpl().requestVoiceDialog(url, "history");
	}

	public void deleteRecord(final int index) {
		// The record is captured now, so the reply removes that record even if the list changed
		// meanwhile.
		final CallRecord record = getRecord(index);
		userController.hideVoiceDialog(record.getId(), new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP object) {
				onDeleteResult(object);
			}

			public void onDeleteResult(GeneralResultP result) {
				if (!checkResult(result, true)) {
					return;
				}
				if (result.getError() == 0) {
					// Removes by object, the first equal element; if it is no longer in the list,
					// nothing changes.
					recordList.remove(record);
					view.updateEmptyState(recordList.isEmpty());
				} else {
					view.showToast(result.getError_reason());
				}
			}
		});
	}
	public void openRecord(int score) {
		view.showRecord(score);
	}

	public void showRecordMenu(int index) {
		view.showMenu(index);
	}

	public List<CallRecord> getRecords() {
		return recordList;
	}

	public CallRecord getRecord(int index) {
		return recordList.get(index);
	}

	@Override
	public NetworkView getView() {
		return view;
	}

}
