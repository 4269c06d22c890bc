package com.app.controller;

import java.util.List;

/**
 * 作用：网页(weex)容器的路由，RuntimeData.getWeexAdapter()返回它
 */
public interface ActionRouter {

    /**
     * tab://地址转换成真正的页面地址，不认识时返回空
     */
    String getTabUrl(String url);

    /**
     * 在网页容器中打开url
     */
    void openUrl(String url, String title, boolean flag);

    /**
     * 以后台任务方式运行js://地址
     */
    void runTask(String url, String title, boolean flag, boolean background);

    /**
     * 保存协议地址列表
     */
    void setProtocolUrls(List<String> protocolUrls);
}
