package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * Notice shown on top of the chat screens; notice_type is handed back when it was read.
 */
public class TopNotify extends BaseProtocol {
    private String content;
    /**
     * Hand this value back unchanged once the notice was read; it says which notice was seen.
     */
    private String notice_type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }
}
