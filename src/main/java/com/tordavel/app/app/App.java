/*
 * Configures the app framework once per process start. onCreate fills a new AppConfig with the
 * main, start, service, push service and receiver classes, the function router, the launcher and
 * notification icons, the main page address and a version code. It passes the config to the main
 * controller with a fresh RuntimeData, then sets the action router and the image loader's context,
 * and finally asks the controller to refresh.
 */
package com.tordavel.app.app;

import com.app.controller.AppController;
import com.app.controller.BaseApplication;
import com.app.controller.impl.ActionRouterImpl;
import com.app.controller.impl.ImageLoaderImpl;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;
import com.app.receiver.NoticeMessageReceiver;
import com.tordavel.app.R;
import com.tordavel.app.activity.LauncherActivity;
import com.tordavel.app.activity.MainActivity;

/**
 * The application: builds the AppConfig the framework reads, hands it to the main controller and starts the
 * background service.
 */
public class App extends BaseApplication {

    /** AppConfig.messageReceiver: the notification taps, handled as NoticeMessageReceiver does by default. */
    public static class MessageReceiver extends NoticeMessageReceiver {
    }

    @Override
    public void onCreate() {
        // BaseApplication's own setup runs before any of the framework calls below.
        super.onCreate();
        AppConfig config = new AppConfig();
        config.mainActivity = MainActivity.class;
        config.startActivity = LauncherActivity.class;
        config.service = BBS.class;
        config.pushService = BBM.class;
        config.messageReceiver = MessageReceiver.class;
        config.appFunctionRouter = new ChatTipAndUrlRouter();
        config.iconResourceId = R.mipmap.ic_launcher;
        config.notificationIcon = R.mipmap.ic_launcher;
        config.notificationImg = R.mipmap.ic_launcher;
        config.mainPage = "app://main";
        // The version code is a fixed 1 here; it is not read from the installed package.
        config.version_code = 1;
        AppController.getMainApi().initConfig(getApplicationContext(), config, new RuntimeData());
        RuntimeData.getInstance().setWeexAdapter(new ActionRouterImpl());
        ImageLoaderImpl.getInstance().setContext(getApplicationContext());
        AppController.getMainApi().refresh();
    }
}
