package com.app.message;

/**
 * Called with each batch before listeners see it; may mutate the list in place.
 */
public interface ObjectMessageHandler {
    void onObjectReceived(String modelType, Object messages);
}
