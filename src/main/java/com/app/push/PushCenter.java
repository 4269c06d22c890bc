/*
 * A single shared Notifier whose start initializes the igexin PushManager with the context from
 * RuntimeData. It then registers the intent service class from the app config. The started flag
 * makes later start calls return at once.
 */
package com.app.push;

import android.content.Context;

import com.app.model.RuntimeData;
import com.app.util.MLog;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

/**
 * 开启个推的消息服务，只初始化一次
 *
 * */
public class PushCenter extends Notifier<byte[]> {
    private static PushCenter instance;
    private boolean started = false;

    private PushCenter() {
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static PushCenter getInstance() {
        if (instance == null)
            instance = new PushCenter();
        return instance;
    }

    @Override
    public void start() {
        if (started) {
            return;
        } else {
            // The flag is set before initialization, so any later call returns without starting
            // the SDK again.
            started = true;
        }

        Context context = RuntimeData.getInstance().getContext();
        // SDK初始化，第三方程序启动时，都要进行SDK初始化工作
        PushManager.getInstance().initialize(context,
                PushService.class);
        // 注册自定义的消息接收服务
        PushManager.getInstance().registerPushIntentService(
                context,
                RuntimeData.getInstance().getAppConfig().pushService);
        MLog.d("个推....startMsgService");
    }
}
