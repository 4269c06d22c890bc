/*
 * Callback for starting an activity that returns a result under a given request code.
 */
package com.app.callback;

import android.content.Intent;

public interface ActivityLauncher {

    void startActivityForResult(Intent intent, int requestCode);
}
