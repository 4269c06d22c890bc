package com.app.model.form;

import java.util.HashMap;

/**
 * Parameters of a tab-bar url ("tabbar://name=...&key=value") for the main page.
 */
public class TabbarForm extends Form {
    /**
     * Declared as HashMap so the field stays Serializable with the Form. Its values must be
     * serializable too.
     */
    private HashMap<String, Object> params;

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }
}
