/*
 * Holds one user's profile, account, relationship, album and dialog-tip data, mostly as plain
 * fields with pass-through getters and setters. A few accessors work out their result instead of
 * returning a field. getPersonalTagList splits the tag string into a list, and getMonologue turns
 * null or empty into "". getRealAlbumNumber counts albums whose file_auth is 1, and getLevel
 * chooses between fortune_level and charm_level by sex. The ChatUserDM constructor builds a
 * partial user holding only id, nickname and avatar. Every other field keeps its initial value.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.dao.bean.ChatUserDM;
import com.app.model.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class User extends BaseProtocol {
    private String id;
    private String uid;
    private String nickname;
    private String avatar_url;
    private String age;
    /**
     * getPersonalTagList reads this raw string, and setPersonal_tags stores it unsplit and
     * unchecked.
     */
    private String personal_tags; //personal_tags 逗号隔开
    private String monologue; //个性签名
    private String province_name;
    private String province_id;
    private String city_id;
    private String mobile;
    private int sex;
    private String marriage; //婚姻状况
    private String height; //身高
    private String occupation; //职业
    private int charm_level;//魅力等级
    private int fortune_level;//财富等级
    /**
     * blacking and blacked are two independent flags. Setting one never changes the other.
     */
    private boolean blacking;
    private boolean blacked;
    /**
     * The numeric and text forms of this status are set separately. No code here keeps idcard_auth
     * and idcard_auth_text consistent.
     */
    private int idcard_auth;//是否已实名
    private String idcard_auth_text;//是否已实名
    /**
     * As with idcard_auth, video_auth and video_auth_text are separate fields that are never
     * synced to each other.
     */
    private int video_auth;
    private String video_auth_text;
    private String video_url;
    private int anchor_auth;
    /**
     * These two prices duplicate the same-named ints in Property and VoiceDialog. Each class keeps
     * its own copy.
     */
    private int chat_price_diamond;
    private int dialog_price_diamond_per_minute;
    private String distance; //距离
    private String next_step;
    private String cover_url;
    private String cover_video_image_url;
    private String cover_video_url;
    /**
     * online_status and online_status_text are set independently. Neither is derived from the
     * other.
     */
    private int online_status;//在线状态
    private String online_status_text;//在线状态
    private boolean hidden_contact;//屏蔽联系方式
    private boolean hidden_gift;//屏蔽礼物榜
    private boolean hidden_rank;//屏蔽排序
    private boolean hidden_dialog_video;//屏蔽语音视频
    private boolean is_profile_complete;
    private int user_type;
    /**
     * The list reference is stored and returned as is, so changes made through getBalances show up
     * in this object.
     */
    private List<UserItem> balances;
    private String diamond_amount;
    private String cny_amount;
    /**
     * Starts at 1 rather than 0, so both constructors leave getForm returning 1 until setForm is
     * called.
     */
    private int form = 1;
    private int charm;
    private int fortune;
    private int follower_num;
    private int friend_num;
    private int follow_num;
    private int visitor_num;
    /**
     * max_album_num and album_num are stored as given. getRealAlbumNumber counts from the albums
     * list instead, so these counts can differ from its result.
     */
    private int max_album_num;
    private int album_num;
    private boolean can_view_contact;
    private String authed_mobile;
    /**
     * A long that is kept apart from the vip boolean. Nothing here works out one from the other.
     */
    private long vip_expire_at;//vip过期
    private long visit_at;//访问时间
    private long read_at;
    private long follow_at;//关注时间
    private int rank_value;
    private boolean vip;
    private int only_vip_chat;
    private String weixin_nickname;
    private String weixin;
    private String qq;
    private String view_contact_description;
    /**
     * Kept apart from personal_tags. Setting one leaves the other unchanged.
     */
    private List<String> personal_tag_options; // 标签
    private List<Album> albums;
    private List<Gift> user_gifts;
    /**
     * Amounts such as diamond, current_month_diamond, diamond_amount and cny_amount are kept as
     * Strings and are never parsed in this class.
     */
    private String diamond; // 账户余额
    private String current_month_diamond;
    private String current_month_withdraw_diamond; // 月可提现钻石
    //语音视频 对话 tip
    private String dialog_tip;
    /**
     * dialog_tip_duration and dialog_tip_wait are plain ints with no range check. They default to
     * 0 and stay beside dialog_tip.
     */
    private int dialog_tip_duration;
    private int dialog_tip_wait;

    private boolean new_follower;
    private boolean new_visitor;
    private boolean vip_remind;




    /**
     * Leaves every field at its Java default except the ones given initial values: form is 1,
     * city_name is "" and following is true.
     */
    public User() {
    }

    /**
     * chatUserDM must be non-null, because its getters are called right away. Concatenating the id
     * with "" gives its string form, so an id of 42 becomes "42". All other fields, uid included,
     * keep their initial values.
     */
    public User(ChatUserDM chatUserDM) {
        this.id = chatUserDM.getId()+"";
        this.nickname = chatUserDM.getNickname();
        this.avatar_url = chatUserDM.getAvatar_url();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }



    /**
     * Starts as "" so getCity_name returns an empty string, not null, until the setter is called.
     * The setter can still store null.
     */
    private String city_name ="";

    /**
     * Defaults to true, so a User whose following value is never set reports isFollowing as true.
     */
    private boolean following = true;





    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }



    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public int getOnline_status() {
        return online_status;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    public int getDialog_price_diamond_per_minute() {
        return dialog_price_diamond_per_minute;
    }

    public void setDialog_price_diamond_per_minute(int dialog_price_diamond_per_minute) {
        this.dialog_price_diamond_per_minute = dialog_price_diamond_per_minute;
    }

    public String getOnline_status_text() {
        return online_status_text;
    }

    public void setOnline_status_text(String online_status_text) {
        this.online_status_text = online_status_text;
    }

    public String getPersonal_tags() {
        return personal_tags;
    }

    public void setPersonal_tags(String personal_tags) {
        this.personal_tags = personal_tags;
    }

    /**
     * Returns null, not an empty list, when personal_tags is null or "". The split is on "," with
     * no trimming, so "a,b, c" gives [a, b, " c"]. Trailing empty parts are dropped, so "a,b,"
     * gives [a, b], while a leading comma keeps an empty first item. The ArrayList copy makes the
     * result resizable, which the fixed-size Arrays.asList view is not. Each call builds a new
     * list.
     */
    public List<String> getPersonalTagList() {
        if (TextUtils.isEmpty(personal_tags)) return null;
        List<String> list = Arrays.asList(personal_tags.split(","));
        return new ArrayList<String>(list);
    }

    /**
     * Turns both null and "" into "", so callers never receive null. Any other value, including
     * whitespace only, is returned unchanged.
     */
    public String getMonologue() {
        if(TextUtils.isEmpty(monologue)){
            return "";
        }
        return monologue;
    }

    public void setMonologue(String monologue) {
        this.monologue = monologue;
    }

    public boolean isHidden_contact() {
        return hidden_contact;
    }

    public void setHidden_contact(boolean hidden_contact) {
        this.hidden_contact = hidden_contact;
    }

    public boolean isHidden_gift() {
        return hidden_gift;
    }

    public void setHidden_gift(boolean hidden_gift) {
        this.hidden_gift = hidden_gift;
    }

    public boolean isHidden_rank() {
        return hidden_rank;
    }

    public void setHidden_rank(boolean hidden_rank) {
        this.hidden_rank = hidden_rank;
    }

    public boolean isHidden_dialog_video() {
        return hidden_dialog_video;
    }

    public void setHidden_dialog_video(boolean hidden_dialog_video) {
        this.hidden_dialog_video = hidden_dialog_video;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public List<String> getPersonal_tag_options() {
        return personal_tag_options;
    }

    public void setPersonal_tag_options(List<String> personal_tag_options) {
        this.personal_tag_options = personal_tag_options;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getVip_expire_at() {
        return vip_expire_at;
    }

    public void setVip_expire_at(long vip_expire_at) {
        this.vip_expire_at = vip_expire_at;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getFortune() {
        return fortune;
    }

    public void setFortune(int fortune) {
        this.fortune = fortune;
    }

    public int getFollower_num() {
        return follower_num;
    }

    public void setFollower_num(int follower_num) {
        this.follower_num = follower_num;
    }

    public boolean isCan_view_contact() {
        return can_view_contact;
    }

    public void setCan_view_contact(boolean can_view_contact) {
        this.can_view_contact = can_view_contact;
    }

    public int getAlbum_num() {
        return album_num;
    }

    public void setAlbum_num(int album_num) {
        this.album_num = album_num;
    }

    public int getMax_album_num() {
        return max_album_num;
    }

    public void setMax_album_num(int max_album_num) {
        this.max_album_num = max_album_num;
    }

    public int getRank_value() {
        return rank_value;
    }

    public void setRank_value(int rank_value) {
        this.rank_value = rank_value;
    }

    public int getVisitor_num() {
        return visitor_num;
    }

    public void setVisitor_num(int visitor_num) {
        this.visitor_num = visitor_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    public int getFriend_num() {
        return friend_num;
    }

    public void setFriend_num(int friend_num) {
        this.friend_num = friend_num;
    }

    public long getRead_at() {
        return read_at;
    }

    public void setRead_at(long read_at) {
        this.read_at = read_at;
    }

    /**
     * With the field set to true at the start, this returns true on a fresh or ChatUserDM-built
     * User.
     */
    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
    /**
     * Counts only the albums whose getFile_auth() is exactly 1. If file_auth values are 1, 0, 1,
     * the result is 2. A null or empty list gives 0. Each element must be non-null, because
     * getFile_auth is called on every one. The count comes from the albums list, not from
     * album_num.
     */
    public int getRealAlbumNumber() {
        List<Album> allAlbums = getAlbums();
        int albumNumber = 0;
        if (allAlbums != null && allAlbums.size() > 0) {
            for (Album album : allAlbums) {
                if (album.getFile_auth() == 1) {
                    albumNumber++;
                }
            }
        }
        return albumNumber;
    }

    public String getWeixin_nickname() {
        return weixin_nickname;
    }

    public void setWeixin_nickname(String weixin_nickname) {
        this.weixin_nickname = weixin_nickname;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAuthed_mobile() {
        return authed_mobile;
    }

    public void setAuthed_mobile(String authed_mobile) {
        this.authed_mobile = authed_mobile;
    }

    public boolean isBlacking() {
        return blacking;
    }

    public void setBlacking(boolean blacking) {
        this.blacking = blacking;
    }

    public boolean isBlacked() {
        return blacked;
    }

    public void setBlacked(boolean blacked) {
        this.blacked = blacked;
    }

    public int getIdcard_auth() {
        return idcard_auth;
    }

    public void setIdcard_auth(int idcard_auth) {
        this.idcard_auth = idcard_auth;
    }

    public String getIdcard_auth_text() {
        return idcard_auth_text;
    }

    public void setIdcard_auth_text(String idcard_auth_text) {
        this.idcard_auth_text = idcard_auth_text;
    }

    public int getCharm_level() {
        return charm_level;
    }

    public void setCharm_level(int charm_level) {
        this.charm_level = charm_level;
    }

    public int getFortune_level() {
        return fortune_level;
    }

    public void setFortune_level(int fortune_level) {
        this.fortune_level = fortune_level;
    }

    public String getView_contact_description() {
        return view_contact_description;
    }

    public void setView_contact_description(String view_contact_description) {
        this.view_contact_description = view_contact_description;
    }

    /**
     * The accessor keeps the full field name after the "is" prefix, giving isIs_profile_complete.
     */
    public boolean isIs_profile_complete() {
        return is_profile_complete;
    }

    public void setIs_profile_complete(boolean is_profile_complete) {
        this.is_profile_complete = is_profile_complete;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getVideo_auth() {
        return video_auth;
    }

    public void setVideo_auth(int video_auth) {
        this.video_auth = video_auth;
    }

    public int getChat_price_diamond() {
        return chat_price_diamond;
    }

    public void setChat_price_diamond(int chat_price_diamond) {
        this.chat_price_diamond = chat_price_diamond;
    }

    public String getVideo_auth_text() {
        return video_auth_text;
    }

    public void setVideo_auth_text(String video_auth_text) {
        this.video_auth_text = video_auth_text;
    }

    public int getAnchor_auth() {
        return anchor_auth;
    }

    public void setAnchor_auth(int anchor_auth) {
        this.anchor_auth = anchor_auth;
    }

    public String getCurrent_month_diamond() {
        return current_month_diamond;
    }

    public void setCurrent_month_diamond(String current_month_diamond) {
        this.current_month_diamond = current_month_diamond;
    }

    public String getCurrent_month_withdraw_diamond() {
        return current_month_withdraw_diamond;
    }

    public void setCurrent_month_withdraw_diamond(String current_month_withdraw_diamond) {
        this.current_month_withdraw_diamond = current_month_withdraw_diamond;
    }

    /**
     * sex 1 selects fortune_level, and any other value, including the default 0, selects
     * charm_level. With fortune_level 5 and charm_level 3, sex 1 gives 5 and sex 2 gives 3. Both
     * levels are read as stored, with no range check.
     */
    public int getLevel() {
        if (sex == 1) {
            return fortune_level;
        }
        return charm_level;
    }

    /**
     * Returns 1 until setForm replaces it, because of the field's initial value.
     */
    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }

    public List<Gift> getUser_gifts() {
        return user_gifts;
    }

    public void setUser_gifts(List<Gift> user_gifts) {
        this.user_gifts = user_gifts;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getNext_step() {
        return next_step;
    }

    public void setNext_step(String next_step) {
        this.next_step = next_step;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover_video_image_url() {
        return cover_video_image_url;
    }

    public void setCover_video_image_url(String cover_video_image_url) {
        this.cover_video_image_url = cover_video_image_url;
    }

    public String getCover_video_url() {
        return cover_video_url;
    }

    public void setCover_video_url(String cover_video_url) {
        this.cover_video_url = cover_video_url;
    }

    /**
     * Returns the stored list itself, or null if the setter was never called.
     */
    public List<UserItem> getBalances() {
        return balances;
    }

    public void setBalances(List<UserItem> balances) {
        this.balances = balances;
    }

    public String getDiamond_amount() {
        return diamond_amount;
    }

    public void setDiamond_amount(String diamond_amount) {
        this.diamond_amount = diamond_amount;
    }

    public String getCny_amount() {
        return cny_amount;
    }

    public void setCny_amount(String cny_amount) {
        this.cny_amount = cny_amount;
    }

    public long getVisit_at() {
        return visit_at;
    }

    public void setVisit_at(long visit_at) {
        this.visit_at = visit_at;
    }

    public int getOnly_vip_chat() {
        return only_vip_chat;
    }

    public void setOnly_vip_chat(int only_vip_chat) {
        this.only_vip_chat = only_vip_chat;
    }

    public long getFollow_at() {
        return follow_at;
    }

    public void setFollow_at(long follow_at) {
        this.follow_at = follow_at;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isNew_follower() {
        return new_follower;
    }

    public void setNew_follower(boolean new_follower) {
        this.new_follower = new_follower;
    }

    public boolean isNew_visitor() {
        return new_visitor;
    }

    public void setNew_visitor(boolean new_visitor) {
        this.new_visitor = new_visitor;
    }

    public boolean isVip_remind() {
        return vip_remind;
    }

    public void setVip_remind(boolean vip_remind) {
        this.vip_remind = vip_remind;
    }

    public String getDialog_tip() {
        return dialog_tip;
    }

    public void setDialog_tip(String dialog_tip) {
        this.dialog_tip = dialog_tip;
    }

    public int getDialog_tip_duration() {
        return dialog_tip_duration;
    }

    public void setDialog_tip_duration(int dialog_tip_duration) {
        this.dialog_tip_duration = dialog_tip_duration;
    }

    public int getDialog_tip_wait() {
        return dialog_tip_wait;
    }

    public void setDialog_tip_wait(int dialog_tip_wait) {
        this.dialog_tip_wait = dialog_tip_wait;
    }
}
