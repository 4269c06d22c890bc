package com.app.model.form;

/**
 * Parameters of the web page screen.
 */
public class WebForm extends Form {
    /**
     * Both flags default to false: the screen keeps its own title, and back leaves without asking
     * the page.
     */
    private String url;
    /**
     * Let the page's own title replace the screen title.
     */
    private boolean allowSetTitle = false;
    /**
     * Ask the page before leaving it on back.
     */
    private boolean checkBack = false;
    /**
     * Url opened when the user goes back from this page.
     */
    public String backUri;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAllowSetTitle() {
        return allowSetTitle;
    }

    public void setAllowSetTitle(boolean allowSetTitle) {
        this.allowSetTitle = allowSetTitle;
    }

    public boolean isCheckBack() {
        return checkBack;
    }

    public void setCheckBack(boolean checkBack) {
        this.checkBack = checkBack;
    }
}
