/*
 * Builds GET requests for several user lists, a ranking and a banner list, and passes each parsed
 * response to a DataCallback through HTTPCaller. The list methods take the previous response p as
 * a paging cursor and work out the next page number from it. Some also add per_page or a search
 * keyword from the same object. A null p, or one with no users or with current page 0, starts from
 * page 1.
 */
package com.app.controller.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.UserListApi;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.BannerListP;
import com.app.model.protocol.UserListP;

/**
 * @className：UserListApiImpl
 * @description：刷新用户列表接口
 */
public class UserListApiImpl implements UserListApi {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserListApiImpl instance;

    protected UserListApiImpl() {
    }

    public static UserListApi getInstance() {
        if (instance == null) {
            instance = new UserListApiImpl();
        }

        return instance;
    }

    /**
     * 推荐
     */
    @Override
    public void loadUserList(UserListP p, DataCallback<UserListP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/users/recommend");
        int page = 1;
        // The next page is current plus one, capped at the total. Current 2 of 5 asks for page 3,
        // but current 5 of 5 gives 6, which is cut back to 5, so the last page is asked for again.
        // A total of 0 caps the page to 0.
        if (p != null && p.getUsers()!= null && p.getCurrent_page() != 0) {
            page = p.getCurrent_page() + 1;
            if (page >= p.getTotal_page()) {
                page = p.getTotal_page();
            }
        }
        url += "?page=" + page;

        // Only a positive per_page is forwarded; otherwise the query carries page alone.
        if (p != null && p.getPer_page() > 0) {
            url += "&per_page=" + p.getPer_page();
        }
        HTTPCaller.Instance().get(UserListP.class, url, callback);
    }

    /**
     * 最新
     */
    @Override
    public void loadFollowing(UserListP p, DataCallback<UserListP> callback) {
        // Same paging and per_page rule as loadUserList, sent to the newest-users path.
        String url = RuntimeData.getInstance().getURL("/api/users/newest");
        int page = 1;
        if (p != null && p.getUsers()!= null && p.getCurrent_page() != 0) {
            page = p.getCurrent_page() + 1;
            if (page >= p.getTotal_page()) {
                page = p.getTotal_page();
            }
        }
        url += "?page=" + page;
        if (p != null && p.getPer_page() > 0) {
            url += "&per_page=" + p.getPer_page();
        }
        HTTPCaller.Instance().get(UserListP.class, url, callback);
    }

    /**
     * 附近
     */
    @Override
    public void loadFans(UserListP p, DataCallback<UserListP> callback) {
        // Same paging and per_page rule, sent to the nearby-users path.
        String url = RuntimeData.getInstance().getURL("/api/users/near");
        int page = 1;
        if (p != null && p.getUsers()!= null && p.getCurrent_page() != 0) {
            page = p.getCurrent_page() + 1;
            if (page >= p.getTotal_page()) {
                page = p.getTotal_page();
            }
        }
        url += "?page=" + page;

        if (p != null && p.getPer_page() > 0) {
            url += "&per_page=" + p.getPer_page();
        }
        HTTPCaller.Instance().get(UserListP.class, url, callback);
    }

    /**
     * 雷达
     */
    @Override
    public void loadVisitors(UserListP p, DataCallback<UserListP> callback) {
        // Same page rule, but the radar path gets only page, never per_page.
        String url = RuntimeData.getInstance().getURL("/api/users/radar");
        int page = 1;
        if (p != null && p.getUsers()!= null && p.getCurrent_page() != 0) {
            page = p.getCurrent_page() + 1;
            if (page >= p.getTotal_page()) {
                page = p.getTotal_page();
            }
        }
        url += "?page=" + page;
        HTTPCaller.Instance().get(UserListP.class, url, callback);
    }

    /**
     * 排行榜
     */
    @Override
    public void searchUsers(String rank_type, String rank_period, DataCallback<UserListP> callback) {
        // rank_type and rank_period are appended without encoding, so they must already be valid
        // query text.
        String url = RuntimeData.getInstance().getURL("/api/users/ranking") + "?rank_type=" + rank_type + "&rank_period=" + rank_period;
        HTTPCaller.Instance().get(UserListP.class, url, callback);
    }

    /**
     * 搜索
     */
    @Override
    public void loadBlacklist(UserListP p, DataCallback<UserListP> callback) {
        // Same page rule, sent to the search path; with a null p the request carries neither a
        // keyword nor a page other than 1.
        String url = RuntimeData.getInstance().getURL("/api/users/search");
        int page = 1;
        if (p != null && p.getUsers() != null && p.getCurrent_page() != 0) {
            page = p.getCurrent_page() + 1;
            if (page >= p.getTotal_page()) {
                page = p.getTotal_page();
            }
        }
        url += "?page=" + page;
        // The keyword is URL-encoded, so characters like '&' or spaces in it stay part of the value.
        if (p != null && !TextUtils.isEmpty(p.getKey())) {
            url += "&keyword=" + Uri.encode(p.getKey());
        }

        HTTPCaller.Instance().get(UserListP.class, url, callback);
    }

    @Override
    public void loadBanners(DataCallback<BannerListP> callback) {
        String url = RuntimeData.getInstance().getURL("/api/banners");
        // Requests the banners with no query parameters, passing false as HTTPCaller's extra
        // argument.
        HTTPCaller.Instance().get(BannerListP.class, url, callback, false);
    }
}
