package com.app.message;

import java.util.List;

/**
 * Receives batched messages for one model type, plus connection status changes.
 */
public interface MessageReceiver {
    void onMessagesReceived(String modelType, List messages);
    void onStatusChanged(int status);
}
