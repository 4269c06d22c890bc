package com.app.model.form;

import java.io.Serializable;

/**
 * Parameters carried to the next page (put in the Intent as Serializable "param").
 */
public class Form implements Serializable {
    /**
     * Finish the page that opens the next one.
     */
    public boolean closeCurrentPage = false;
    /**
     * Open the next page in a new, cleared task.
     */
    public boolean isOpenNewTask = false;
}
