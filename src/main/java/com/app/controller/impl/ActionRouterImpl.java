package com.app.controller.impl;

import com.app.controller.ActionRouter;
import com.app.controller.BaseController;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.GeneralResultP;

import java.util.ArrayList;
import java.util.List;

/**
 * The web container's router: pages open in the app's WebView screen, tasks are fetched in the background.
 */
public class ActionRouterImpl implements ActionRouter {
    private List<String> protocolUrls = new ArrayList<>();

    @Override
    public String getTabUrl(String url) {
        String name = url.replace("tab://", "");
        for (String protocolUrl : protocolUrls) {
            if (protocolUrl.contains(name)) {
                return protocolUrl;
            }
        }
        return null;
    }

    @Override
    public void openUrl(String url, String title, boolean flag) {
        BaseController.getMainApi().getSettingsApi().openWebUrl(url, flag);
    }

    @Override
    public void runTask(String url, String title, boolean flag, boolean background) {
        HTTPCaller.Instance().get(GeneralResultP.class, url, null);
    }

    @Override
    public void setProtocolUrls(List<String> protocolUrls) {
        // null becomes an empty list so getTabUrl can always loop over it.
        this.protocolUrls = protocolUrls == null ? new ArrayList<String>() : protocolUrls;
    }
}
