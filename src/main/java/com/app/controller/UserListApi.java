/*
 * Callback contract for user lists: general, following, blacklist, visitors, fans and keyword
 * search all deliver UserListP, and banners deliver BannerListP.
 */
package com.app.controller;

import com.app.model.protocol.BannerListP;
import com.app.model.protocol.UserListP;

/**
 * 作用：UserList请求
 */
public interface UserListApi {
    void loadUserList(final UserListP userListP, final DataCallback<UserListP>callback);
    void loadFollowing(UserListP followingListP,final DataCallback<UserListP>callback);
    void loadBlacklist(UserListP blacklistP,final DataCallback<UserListP>callback);
    void loadVisitors(UserListP visitorP,final DataCallback<UserListP>callback);
    void loadFans(UserListP fansListP,final DataCallback<UserListP>callback);
    void loadBanners(final DataCallback<BannerListP> callback);

    /**
     * Takes a lastId and a keyword instead of a UserListP.
     */
    void searchUsers(String lastId,String keyword,final DataCallback<UserListP>callback);
}
