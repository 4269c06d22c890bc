/*
 * User contract: login state and the current user are read synchronously, and every other call
 * except getAlbum answers through DataCallback. It covers loading profiles by id, name, token or
 * account, following, liking and blocking and their reversals, registration and SMS login,
 * passwords, verification and id-card upload, feedback and reports, diamond and withdrawal
 * history, dynamics, and recommended or friend lists.
 */
package com.app.controller;

import com.app.model.protocol.AlbumListP;
import com.app.model.protocol.DiamondHistoryListP;
import com.app.model.protocol.DynamicListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.WithdrawHistoryListP;
import com.app.model.protocol.bean.About;
import com.app.model.protocol.bean.CanWithdraw;
import com.app.model.protocol.bean.CometUrl;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;
import com.app.model.protocol.bean.Property;
import com.app.model.protocol.bean.SmsToken;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.UploadIdCard;
import com.app.model.protocol.bean.User;

/**
 * 作用：用户相关接口
 */
public interface UserApi {
    boolean isUserLoggedIn();
    User getCurrentUser();
    /**
     * Takes the user id as a String, whereas loadUserById and loadUserDetail take an int, so
     * callers convert to match each method.
     */
    void loadUserSummary(String userId, final DataCallback<User> cb);
    void refreshUser(final DataCallback<User> cb);
    void loadIdCardStatus(final DataCallback<UploadIdCard> callback);
    /**
     * subscribeUser and unlikeUser answer with GeneralResultP, while followUser and unfollowUser
     * deliver a User.
     */
    void subscribeUser(String userId,final DataCallback<GeneralResultP> callback);
    void unlikeUser(String userId,final DataCallback<GeneralResultP> callback);
    void loadProperty(final DataCallback<Property> callback);
    /**
     * Returns AlbumListP directly for a user id, while loadAlbum delivers the same type through a
     * callback for an album id.
     */
    AlbumListP getAlbum(String userId);
    void loadUserStatus(String userId,final DataCallback<User> callback);
    void loadAbout(final DataCallback<About> callback);
    void markRead( String markedId,final DataCallback<GeneralResultP> callback);
    void playMedia(String uri,final DataCallback<Play> callback);
    void confirmAction(String optionId,final DataCallback<GeneralResultP> callback);
    void loadAlbum(String albumId,final DataCallback<AlbumListP> callback);
    void loadUserExtra(String anchorId,final DataCallback<User> callback);
    void loadUserOptions(String userId,final DataCallback<UserOptionListP> callback);

    /**
     * likeContent and unlikeContent both deliver a Like object rather than a general result.
     */
    void likeContent(String contentId,final DataCallback<Like> callback);
    void unlikeContent(String contentId,final DataCallback<Like> callback);
    void loadCanWithdraw(final DataCallback<CanWithdraw> callback);
    void updateProfile(final DataCallback<GeneralResultP> cb);
    void submitVerify( final DataCallback<GeneralResultP> callback);
    void loginWithThird(ThirdLogin thirdLogin, final DataCallback<User>callback);

    //获取用户钻石历史记录
    void loadDiamondHistory(final DiamondHistoryListP diamondHistoryListP, final DataCallback<DiamondHistoryListP> callback);

    //获取提现历史记录
    void loadWithdrawHistory(final WithdrawHistoryListP withdrawHistoryP, final DataCallback<WithdrawHistoryListP> callback);

    void loginByAccount(String account, final DataCallback<User> callback);

    void loadUserByToken(String token, final DataCallback<User> callback);

    /**
     * Takes one id per third-party account plus a phone number, seven strings in a fixed order;
     * all are String, so swapped arguments still compile.
     */
    void bindPhone(String facebookId, String twitterId, String vkId, String weiboId, String odnoklassnikiId,
                   String weixinId, String phoneNumber, final DataCallback<User>callback);

    void loadUserById(int userId, final DataCallback<User>callback);
    void loadUserDetail(int userId, final DataCallback<User>callback);
    void loadUserByName(String nickName, final DataCallback<User>callback);
    void loginBySms(String userName,String numberCode, String sessionId, final DataCallback<User>callback);

    /**
     * loadDynamics and loadMyDynamics share this signature, taking and delivering DynamicListP.
     */
    void loadDynamics(final DynamicListP dynamicListP, final DataCallback<DynamicListP> callback);

    void loadMyDynamics(final DynamicListP dynamicListP, final DataCallback<DynamicListP> callback);

    //用户举报
    void submitReport(String nickName,String phoneNumber,String email,int customReason,String reason,final DataCallback<GeneralResultP> cb);

    //请求验证码
    void requestSmsToken(String phone, String context, String type, final DataCallback<SmsToken>callback);

    void registerUser(String uuid, String email, String phoneNumber,String context, String numberCode, final DataCallback<User>callback);
    /**
     * Same as registerUser with invitecode inserted before context, so the later positional
     * arguments shift by one.
     */
    void registerUserWithInvite(String uuid, String email, String phoneNumber, String invitecode,String context, String numberCode, final DataCallback<User>callback);
    /**
     * Takes seven String profile values and no uuid, email or phone, unlike the other two register
     * calls.
     */
    void registerUserFull(String age, String avatar, String province, String city, String height, String marriage, String occupation, final DataCallback<User>callback);

    // 上传身份认证
    void uploadIdCard(String fileName, String context, final DataCallback<UploadIdCard> callback);
    void getCometUrl(final DataCallback<CometUrl>callback);

    //反馈
    void submitFeedbackForm(String email, String reason, String context, String pv, final DataCallback<GeneralResultP> cb);

    void submitAuth(String first, String second, int firstNumber, int secondNumber, int thirdNumber, final DataCallback<GeneralResultP> cb);

    void updateAvatar(String modesty_user_name, String modesty_avatar, String modesty_signature, DataCallback<GeneralResultP> cb);

    void resetPassword(String uuid,String smsToken,String newPassWord,DataCallback<User>callback);

    /**
     * Five positional strings: phone number, SMS token, new password, old password and mail; it
     * delivers a GeneralResultP while resetPassword delivers a User.
     */
    void changePassword(String phoneNumber, String smsToken, String passWord, String oldPassWord, String mail, DataCallback<GeneralResultP>callback);
    void loadUserProfile(String userId,final DataCallback<User>callback);

    /**
     * Takes no id, while deleteUser takes a messageId.
     */
    void deleteAccount(DataCallback<GeneralResultP>callback);
    void deleteUser(String messageId,DataCallback<GeneralResultP>callback);

    /**
     * Recommended users, friends and general users all take and deliver UserListP; UserListApi has
     * further loaders of that type.
     */
    void loadRecommendUsers(final UserListP hotAnchorP, final DataCallback<UserListP>callback);

    /**
     * followUser, unfollowUser, blockUser and unblockUser each deliver a User.
     */
    void followUser(String userId,final  DataCallback<User> callback);
    void unfollowUser(String userId,final  DataCallback<User> callback);
    void blockUser(String userId,final  DataCallback<User> callback);
    void unblockUser(String userId,final DataCallback<User> callback);
    void loadFriends(final  UserListP friendsListP, final DataCallback<UserListP> callback);

    void loadUsers(final UserListP userListP, final DataCallback<UserListP>callback);
    /**
     * BaseApplication.reportAppStatus calls this with "0" or "1" as the first argument and null
     * for the callback.
     */
    void likeUser(String userId,DataCallback<GeneralResultP>callback);
    void reportUserAbuse(String userId,DataCallback<GeneralResultP>callback);
    void dismissNotice(String take_id,final DataCallback<GeneralResultP>callback);

}
