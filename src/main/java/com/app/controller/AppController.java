/*
 * Static accessors that hand out the singleton behind each subsystem interface, so callers reach
 * users, chat, gifts, regions, updates, voice dialogs and assistants through one class. It extends
 * BaseController, so the main API and the image loaders are reached the same way.
 */
package com.app.controller;

import com.app.controller.impl.BaseFunctionRouterImpl;
import com.app.controller.impl.ChatAssistantControllerImpl;
import com.app.controller.impl.GiftRepository;
import com.app.controller.impl.RegionApiImpl;
import com.app.controller.impl.UserController;
import com.app.controller.impl.UserListApiImpl;
import com.app.controller.impl.VersionControllerImpl;
import com.app.controller.impl.VoiceDialogApiImpl;

/**
 * 作用：主接口，提供所有子系统接口
 */

public class   AppController extends BaseController {
    /**
     * Casts the settings API from the main API to the router implementation; if getSettingsApi
     * returns any other implementation, this throws ClassCastException.
     */
    public static BaseFunctionRouterImpl getMainApiImpl() {
        return (BaseFunctionRouterImpl) getMainApi().getSettingsApi();
    }

    public static UpdateApi getUpdateApi() {
        return VersionControllerImpl.getInstance();
    }

    public static UserApi getUserApi() {
        return UserController.getInstance();
    }

    public static RegionApi getRegionApi() {
        return RegionApiImpl.getInstance();
    }

    public static UserListApi getUserListApi() {
        return UserListApiImpl.getInstance();
    }

    public static ChatApi getChatApi() {
        // Fully qualified because the simple name ChatApi in this package means the interface, not
        // the implementation class.
        return com.app.controller.impl.ChatApi.getInstance();
    }

    public static VoiceDialogApi getVoiceDialogApi() {
        return VoiceDialogApiImpl.getInstance();
    }


    public static GiftApi getGiftApi() {
        return GiftRepository.getInstance();
    }

    public static ChatAssistantApi getChatAssistantApi() {
        return ChatAssistantControllerImpl.getInstance();
    }
}
