package com.app.model.protocol;

import com.app.model.form.Form;

/**
 * Envelope every server response carries: error is 0 on success, error_reason is the text to show,
 * error_url a page to open for some errors, sid a new session token when the server issues one.
 */
public class BaseProtocol extends Form {
    public static final int OK = 0;
    /**
     * ERROR_NONE is only another name for OK; both equal the default of error.
     */
    public static final int ERROR_NONE = OK;
    /**
     * error value the server answers when the call needs a logged-in session.
     */
    public static final int ERROR_NEED_LOGIN = -100;

    /**
     * Starts at success, so a reply with no error field counts as no error.
     */
    private int error = ERROR_NONE;
    /**
     * Kept apart from error; isErrorNone and isNeedLogin compare error alone, never error_code.
     */
    private int error_code = ERROR_NONE;
    private String error_reason;
    private String error_url;
    private String sid;

    public BaseProtocol() {
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }

    public String getError_url() {
        return error_url;
    }

    public void setError_url(String error_url) {
        this.error_url = error_url;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isErrorNone() {
        return error == ERROR_NONE;
    }

    /**
     * An error_code of -100 with error 0 does not count as needing login.
     */
    public boolean isNeedLogin() {
        return error == ERROR_NEED_LOGIN;
    }
}
