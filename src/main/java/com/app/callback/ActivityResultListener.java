package com.app.callback;

import android.content.Intent;

/**
 * Receives the activity results CoreActivity forwards (see CoreActivity.setActivityResult).
 */
public interface ActivityResultListener {

    /**
     * Gets the three values as the activity received them; data may be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
