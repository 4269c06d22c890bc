/*
 * Paged response: the call records sit in the field named dialogs, while the paging cursor comes
 * from the inherited BaseListProtocol fields.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.CallRecord;

import java.util.List;

/**
 * Page of call records.
 */
public class CallRecordListP extends BaseListProtocol {
    /**
     * Null until set.
     */
    private List<CallRecord> dialogs;

    public List<CallRecord> getDialogs() {
        return dialogs;
    }

    public void setDialogs(List<CallRecord> dialogs) {
        this.dialogs = dialogs;
    }
}
