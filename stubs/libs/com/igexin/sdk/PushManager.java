// Stand-in for the Getui push SDK's PushManager: hands the app a client id and passes on only the messages a test or a run delivers; no network.
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.igexin.sdk.message.BaseMessage;

import java.util.UUID;

/**
 * Keeps what the app hands it (its context, the SDK service class and the app's push intent
 * service) and talks to that intent service the way the push client does: a client id once the
 * service is registered, then each message given to {@link #deliverMessage(BaseMessage)}.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "client_id";

    private static PushManager instance;

    private Context context;
    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private String clientId;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Starts the push client. The client id is made once per install and kept in preferences, so
     * it stays the same across starts as a real one does.
     */
    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        this.context = context.getApplicationContext();
        this.pushServiceClass = userServiceClass;
        if (clientId == null) {
            SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            clientId = prefs.getString(KEY_CLIENT_ID, null);
            if (clientId == null) {
                // The id is made locally from a random UUID, with no network. Getui's client id
                // comes from its servers once the client has registered.
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
            }
        }
        if (intentServiceClass != null) {
            sendClientId();
        }
    }

    /**
     * Registers the service that receives the client id and the messages; once the client is
     * initialised it is told the client id at once.
     */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        this.intentServiceClass = intentServiceClass;
        if (clientId != null) {
            sendClientId();
        }
    }

    /**
     * The push network's side: hands one message (a {@link com.igexin.sdk.message.GTTransmitMessage},
     * a command result or a notification) to the registered intent service. Returns false when the
     * client is not initialised or no service is registered, as nothing could receive it.
     */
    public static boolean deliverMessage(BaseMessage message) {
        PushManager manager = getInstance();
        synchronized (manager) {
            if (manager.clientId == null || manager.intentServiceClass == null) {
                Log.w(TAG, "message dropped: push client not initialised or no intent service registered");
                return false;
            }
            Intent intent = manager.serviceIntent(GTIntentService.ACTION_MESSAGE);
            intent.putExtra(GTIntentService.EXTRA_MESSAGE, message);
            return manager.start(intent);
        }
    }

    private void sendClientId() {
        Intent intent = serviceIntent(GTIntentService.ACTION_CLIENT_ID);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        start(intent);
    }

    private Intent serviceIntent(String action) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context, intentServiceClass));
        return intent;
    }

    private boolean start(Intent intent) {
        try {
            return context.startService(intent) != null;
        } catch (RuntimeException e) {
            // Android 8+ refuses to start a service while the app is in the background.
            Log.w(TAG, "cannot start " + intentServiceClass.getName() + ": " + e);
            return false;
        }
    }
}
