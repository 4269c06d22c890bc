/*
 * Fetches update and about information for an AboutView and hands the results to it. checkUpdate
 * and loadAbout each make one asynchronous request. A response rejected by checkResponse is
 * dropped, an OK one goes to the view, and an error one shows its reason as a toast. The last OK
 * About is cached for getAbout, which returns null until loadAbout has succeeded.
 */
package com.tordavel.app.presenter;

import android.text.TextUtils;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UpdateApi;
import com.app.presenter.BaseApiPresenter;
import com.app.model.RuntimeData;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.About;
import com.tordavel.app.view.AboutView;

public class AboutPresenter extends BaseApiPresenter {

    private AboutView view;
    private About about;
    private UpdateApi controller;

    public AboutPresenter(AboutView view){
        this.view = view;
        controller = AppController.getUpdateApi();
    }

    public void checkUpdate(){
        controller.checkUpdate(new DataCallback<UpdateP>() {
            @Override
            public void dataCallback(UpdateP object) {
                handleUpdate(object);
            }

            public void handleUpdate(UpdateP p){
                if(!checkResponse(p,true))
                    return;
                if(p.getError()== p.OK){
                    // An update is offered only when the reply carries a non-empty file URL; null
                    // or empty counts as up to date.
                    boolean needUpdate = !TextUtils.isEmpty(p.file_url);
                    view.showUpdateTip(needUpdate);
                }else{
                    view.showToast(p.getError_reason());
                }
            }
        });
    }

    public void loadAbout(){
        AppController.getUserApi().loadAbout(new DataCallback<About>() {
            @Override
            public void dataCallback(About object) {
                handleAbout(object);
            }

            public void handleAbout(About about){
                if(!checkResponse(about,true))
                    return;
                if(about.getError()== about.OK){
                    // Cached before the view is called, so getAbout already returns it inside
                    // showAbout.
                    AboutPresenter.this.about = about;
                    view.showAbout(about);
                }else{
                    view.showToast(about.getError_reason());
                }
            }
        });
    }


    public About getAbout() {
        return about;
    }

    public String getXCode(){
        // Read from the runtime app config on each call, not from any About reply.
        return RuntimeData.getInstance().getAppConfig().xCode;
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
