/*
 * Loads call records page by page through ChatApi into one list shown by IndexedView2.
 * callRecordList holds the last page response and is passed back on each request to continue
 * paging. refresh marks a new first page by clearing its dialogs, and the shared callback then
 * empties the accumulated list before it appends.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.ChatApi;
import com.app.controller.DataCallback;
import com.app.model.protocol.CallRecordListP;
import com.app.model.protocol.bean.CallRecord;
import com.app.model.protocol.bean.User;
import com.app.presenter.Presenter;
import com.tordavel.app.R;
import com.tordavel.app.view.IndexedView2;

import java.util.ArrayList;
import java.util.List;

public class CallRecordPresenter2 extends Presenter {
    private IndexedView2 view;
    private CallRecordListP callRecordList;
    private List<CallRecord> records;

    private ChatApi callRecordController;

    public CallRecordPresenter2(IndexedView2 view) {
        this.view = view;
        callRecordList = new CallRecordListP();
        records = new ArrayList<>();
        callRecordController = AppController.getChatApi();
    }
    /**
     * Shared by refresh and loadMore. A null dialogs list on the previous page object means the
     * request came from refresh, so old records are cleared. For example, refresh then loadMore
     * gives page 1, and then page 1 plus page 2.
     */
    private DataCallback<CallRecordListP> callRecordCallback = new DataCallback<CallRecordListP>() {

        @Override
        public void dataCallback(CallRecordListP responseInfo) {
            handleCallRecords(responseInfo);
        }

        public void handleCallRecords(CallRecordListP responseInfo) {
            view.requestDataFinish();
            if (!isValidResponse(responseInfo, true)) {
                return;
            }
            int err = responseInfo.getError();
            if (err == 0) {
                if (callRecordList.getDialogs() == null) {
                    records.clear();
                }
                // Keeps the response so the next loadMore continues from it.
                callRecordList = responseInfo;
                if (responseInfo.getDialogs() != null) {
                    records.addAll(responseInfo.getDialogs());
                }
                view.dataChanged(records.isEmpty());
            } else {
                view.showToast(responseInfo.getError_reason());
            }
        }
    };

    public void refresh() {
        callRecordList.setDialogs(null);
        callRecordController.loadCallRecords(callRecordList, callRecordCallback);
    }

    public void loadMore() {
        // On the last page no request is sent. The toast and requestDataFinish still end the
        // view's loading state.
        if (callRecordList.isLastPaged()) {
            view.showToast(R.string.last_page);
            view.requestDataFinish();
        } else {
            callRecordController.loadCallRecords(callRecordList, callRecordCallback);
        }
    }

    public void callUser(int position) {
        view.onCallUser(position);
    }

    public User getCurrentUser() {
        return AppController.getUserApi().getCurrentUser();
    }

    public void deleteRecord(final int position) {
        view.onDeleteRecord(position);
    }

    public List<CallRecord> getRecords() {
        return records;
    }


    public CallRecord getRecord(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return records.get(position);
    }


    @Override
    public NetworkView getView() {
        return view;
    }
}
