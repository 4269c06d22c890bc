package com.app.listener;

import android.content.DialogInterface;

/**
 * Button click of the app's alert dialogs; which is the button index (0 = first / positive).
 */
public interface DialogClickListener {
    /**
     * which is 0 for the first button; dialog lets the handler dismiss it.
     */
    void onClick(DialogInterface dialog, int which);
}
