/*
 * Lets the user edit a profile: avatar, nickname, age, city, height, marriage, occupation,
 * monologue and tags. It shows current values from the presenter's User and collects pending
 * changes in the presenter's profile object. Nickname, monologue and tags open other activities
 * for result (codes 1, 2, 3), and the screen is redrawn from the User when they return. The avatar
 * comes from a gallery-and-crop picker on code 188. Height, marriage, occupation and age rows ask
 * the presenter for options, which arrive in showOptions; city goes through loadProvinces and
 * showProvinces. Each picker writes its choice to both the label and the profile, and the "fjxyjy"
 * xcode switches layout and styling.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.SinglePicker;
import cn.qqtheme.framework.picker.WheelPicker;

import com.app.activity.CameraActivity;
import com.app.controller.DataCallback;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.app.util.Util;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.presenter.ProfileEditPresenter2;
import com.tordavel.app.view.RegionView;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DensityUtil;
import com.tordavel.app.util.DateFormatUtil;
import com.tordavel.app.util.StatusBarUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 编辑信息
 */

public class EditUserInfoActivity extends CameraActivity implements RegionView {

    /**
     * Created lazily in getPresenter. onCreateContent already reads getXCode() from it, so
     * getPresenter has to run before onCreateContent.
     */
    private ProfileEditPresenter2 userInfoPresenter;
    /**
     * Also created in getPresenter rather than in onCreateContent. The avatar callback,
     * onActivityResult and refreshUserInfo all use it to draw the avatar.
     */
    private ImageLoader imageLoader;
    private ImageView avatarView;
    private TextView userDataInReviewView;
    private TextView nicknameView;
    private TextView ageView;
    /**
     * Set by refreshUserInfo from the User and by addressPickListener with the chosen city name.
     */
    private TextView cityView;
    private TextView heightView;
    private TextView emotionView;
    private TextView occupationView;
    private TextView monologueView;
    /**
     * Holds one inflated item_tag view per tag; refreshUserInfo rebuilds it.
     */
    private LinearLayout tagLayout;
    /**
     * One listener for every clickable row. addViewAction attaches it to ten views, and
     * applyThemeStyle also passes it to setLeftPic for some xcodes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.view_top_left) {
                finish();
            } else if (v.getId() == R.id.tv_save) {
                // The pickers and avatar code only change getProfile() and the labels. This click
                // is where the presenter is asked to submit them, and onProfileSubmitted handles
                // the reply.
                userInfoPresenter.submitProfile();
            } else if (v.getId() == R.id.rl_avatar) {
                openAvatarPicker();
            } else if (v.getId() == R.id.rl_nickname) {
                // Request codes 1, 2 and 3 are matched in onActivityResult, so changing one here
                // means changing it there too.
                goToForResult(EditNicknameActivity.class, 1);
            } else if (v.getId() == R.id.rl_monologue) {
                goToForResult(EditMonologueActivity.class, 2);
            } else if (v.getId() == R.id.rl_height) {
                // showOptions dispatches on exactly these four strings ("height", "marriage",
                // "occupation", "age"). A flag added here needs a matching branch there.
                userInfoPresenter.loadCities("height");
            } else if (v.getId() == R.id.rl_emotion) {
                userInfoPresenter.loadCities("marriage");
            } else if (v.getId() == R.id.rl_occupation) {
                userInfoPresenter.loadCities("occupation");
            } else if (v.getId() == R.id.rl_age) {
                userInfoPresenter.loadCities("age");
            } else if (v.getId() == R.id.rl_city) {
                // Only the city row shows progress before its request. The province list is then
                // turned into an address picker in showProvinces.
                showProgress();
                userInfoPresenter.loadProvinces();
            } else if (v.getId() == R.id.rl_tag) {
                goToForResult(SelectTagActivity.class, 3);
            }
        }
    };
    /**
     * Ignores a null or empty path; any other path is shown at once and recorded in the profile.
     */
    private DataCallback<String> avatarCallback = new DataCallback<String>() {
        @Override
        public void dataCallback(String s) {
            onAvatarPicked(s);
        }

        /**
         * 选取头像
         * @param path
         */
        public void onAvatarPicked(String path) {
            if (!TextUtils.isEmpty(path)) {
                imageLoader.displayImage(path, avatarView);
                // Writing the path into the profile makes refreshUserInfo prefer it over the
                // User's avatar on later redraws.
                userInfoPresenter.getProfile().setAvatar_url(path);
                MLog.i("appdebug", "图片原始路径:" + path);
            }

        }
    };

    /**
     * setContentView runs before super.onCreateContent and the findViewById calls below. Both
     * layout variants must therefore contain every id looked up here.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        if (TextUtils.equals(userInfoPresenter.getXCode(), "fjxyjy")) {
            setContentView(R.layout.activity_edit_user_info_fjxyjy);
        } else {
            setContentView(R.layout.activity_edit_user_info);
        }
        super.onCreateContent(savedInstanceState);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        userDataInReviewView = (TextView) findViewById(R.id.tv_user_data_in_review);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        ageView = (TextView) findViewById(R.id.tv_age);
        cityView = (TextView) findViewById(R.id.tv_city);
        heightView = (TextView) findViewById(R.id.tv_height);
        emotionView = (TextView) findViewById(R.id.tv_emotion);
        occupationView = (TextView) findViewById(R.id.tv_occupation);
        monologueView = (TextView) findViewById(R.id.tv_monologue);
        tagLayout = (LinearLayout) findViewById(R.id.ll_tag);
        TextView save = (TextView) findViewById(R.id.tv_save);
        save.setSelected(true);
        if (TextUtils.equals(userInfoPresenter.getXCode(), "fjxyjy")) {
            save.setBackgroundResource(R.drawable.shape_main_color_bg_fjxyjy);
        }
        // Fills the fields once from the User before any result comes back.
        refreshUserInfo();
    }

    /**
     * Sets the title and theme first, then routes the ten clickable views (save, avatar and eight
     * rows) to clickListener.
     */
    @Override
    protected void addViewAction() {
        setTitle(R.string.edit_data);
        applyThemeStyle();
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        findViewById(R.id.rl_nickname).setOnClickListener(clickListener);
        findViewById(R.id.rl_monologue).setOnClickListener(clickListener);
        findViewById(R.id.rl_height).setOnClickListener(clickListener);
        findViewById(R.id.rl_emotion).setOnClickListener(clickListener);
        findViewById(R.id.rl_occupation).setOnClickListener(clickListener);
        findViewById(R.id.rl_age).setOnClickListener(clickListener);
        findViewById(R.id.rl_city).setOnClickListener(clickListener);
        findViewById(R.id.rl_tag).setOnClickListener(clickListener);
        findViewById(R.id.rl_avatar).setOnClickListener(clickListener);
    }

    /**
     * 打开头像选择
     */
    private void openAvatarPicker() {
        // the result is delivered to onActivityResult with request code 188
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .enableCrop(true)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .openClickSound(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .circleDimmedLayer(true)
                .forResult(188);
    }

    /**
     * Codes 1 and 2 redraw only on RESULT_OK, code 3 redraws for any result code, and code 188
     * takes the picker result whatever its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshUserInfo();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            refreshUserInfo();
        } else if (requestCode == 188) {
            // Reads the list of selected media out of the result Intent.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Each returned item is applied in turn. With more than one, the last item's path is
            // the one left in the profile and on screen.
            for (LocalMedia media : selectList) {
                String path = media.getPath();
                // When media.getCutPath() is non-empty it is used in place of media.getPath().
                if (!TextUtils.isEmpty(media.getCutPath())) {
                    path = media.getCutPath();
                }
                imageLoader.displayImage(path, avatarView);
                // Recording the path here makes refreshUserInfo show this image rather than the
                // User's avatar on the next redraw.
                userInfoPresenter.getProfile().setAvatar_url(path);
                MLog.i("appdebug", "图片路径:" + path);
            }
        } else if (requestCode == 3) {
            refreshUserInfo();
        }
        // The superclass is called for every request code, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        User user = userInfoPresenter.getUser();
        MLog.i("appdebug", "getAvatar_url:" + user.getAvatar_url());
        // A non-empty avatar_url in the profile (an image picked on this screen) wins over the
        // User's avatar. The fallback passes a default resource chosen from the User's sex as a
        // third argument.
        if (!TextUtils.isEmpty(userInfoPresenter.getProfile().getAvatar_url())) {
            imageLoader.displayImage(userInfoPresenter.getProfile().getAvatar_url(), avatarView);
        } else {
            imageLoader.displayImage(user.getAvatar_url(), avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        }
        nicknameView.setText(user.getNickname());
        // Age is the number followed by the R.string.year text; for example, age 25 shows "25"
        // plus that suffix.
        ageView.setText(user.getAge() + getString(R.string.year));
        cityView.setText(user.getCity_name());
        // Height, marriage and occupation are written only when non-empty, so a label keeps its
        // layout text or a value just picked. Nickname, city and monologue are always overwritten.
        if (!TextUtils.isEmpty(user.getHeight())) {
            heightView.setText(user.getHeight());
        }
        if (!TextUtils.isEmpty(user.getMarriage())) {
            emotionView.setText(user.getMarriage());
        }
        if (!TextUtils.isEmpty(user.getOccupation())) {
            occupationView.setText(user.getOccupation());
        }
        monologueView.setText(user.getMonologue());
        List<String> tags = user.getPersonalTagList();
        // Old tag views are removed only when there is at least one tag; a null or empty list
        // leaves the layout as it was.
        if (tags != null && tags.size() > 0) {
            tagLayout.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                String tagName = tags.get(i);
                View tagView = LayoutInflater.from(EditUserInfoActivity.this).inflate(R.layout.item_tag, null);

                // Background shape and text colour are both picked by index i, so styling follows
                // a tag's position, not its text.
                tagView.setBackgroundResource(AppUiUtils.getTagShapeResource(i));

                TextView textView = (TextView) tagView.findViewById(R.id.tv_tag);
                textView.setText(tagName);
                textView.setTextColor(getResources().getColor(DateFormatUtil.getTagColorResource(i)));

                // The item was inflated with a null parent, so its own layout_ attributes are not
                // applied. These wrap-content params with a 5dp left margin take their place.
                LinearLayout.LayoutParams layout = new
                        LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.leftMargin = Util.dip2px(5);

                tagLayout.addView(tagView, layout);
            }
        }
    }

    /**
     * Stores both the names and the ids of the chosen province and city in the profile; only the
     * city name goes on screen. The county argument is unused because showProvinces hides that
     * column.
     */
    private AddressPicker.OnAddressPickListener addressPickListener = new AddressPicker.OnAddressPickListener() {
        @Override
        public void onAddressPicked(Province province, City city, County county) {
            MLog.i("appdebug", "province:" + province.toString());
            MLog.i("appdebug", "city:" + city.toString());
            userInfoPresenter.getProfile().setProvince_name(province.getName());
            userInfoPresenter.getProfile().setCity_name(city.getName());
            userInfoPresenter.getProfile().setProvince_id(province.getId());
            userInfoPresenter.getProfile().setCity_id(city.getId());
            cityView.setText(city.getName());
        }
    };

    /**
     * Returns without opening a dialog when the activity is already closing. The other pickers and
     * showProvinces have the same guard.
     */
    private void showHeightPicker(List<String> list) {
        if (isFinishing()) {
            return;
        }
        // The picker receives a copy of the options, not the list the presenter passed in.
        List<String> lists = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            lists.add(list.get(i));
        }

        SinglePicker<String> picker = new SinglePicker<>(this, lists);
        // Every picker in this class opens on its first entry, not on the field's current value.
        picker.setSelectedIndex(0);
        // Changes the look only for the fjxyjy xcode; see applyPickerStyle.
        applyPickerStyle(picker);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                onHeightPicked(index, item);
            }

            public void onHeightPicked(int index, String item) {
                heightView.setText(item);
                // Height is stored as the exact picked text, with no conversion.
                userInfoPresenter.getProfile().setHeight(item);
            }
        });
        picker.show();
    }

    private void showMarriagePicker(List<String> list) {
        if (isFinishing()) {
            return;
        }
        SinglePicker<String> picker = new SinglePicker<>(this, list);
        picker.setSelectedIndex(0);
        applyPickerStyle(picker);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                onMarriagePicked(index, item);
            }

            public void onMarriagePicked(int index, String item) {
                emotionView.setText(item);
                // Marriage, like occupation, is stored as the picked text.
                userInfoPresenter.getProfile().setMarriage(item);
            }
        });
        picker.show();
    }

    private void showAgePicker(List<String> list) {
        if (isFinishing()) {
            return;
        }
        List<String> lists = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each option gets the year suffix for display, so the item text is not stored;
            // onAgePicked rebuilds the age from the index instead.
            lists.add(list.get(i) + getString(R.string.year));
        }
        SinglePicker<String> picker = new SinglePicker<>(this, lists);
        picker.setSelectedIndex(0);
        applyPickerStyle(picker);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                onAgePicked(index, item);
            }

            public void onAgePicked(int index, String item) {
                ageView.setText(item);
                // The stored age is index + 18 whatever the list holds; for example, picking index
                // 7 stores "25".
                userInfoPresenter.getProfile().setAge((index + 18) + "");
            }
        });
        picker.show();
    }

    /**
     * Accepts any WheelPicker, so it serves both the SinglePickers and the AddressPicker. Only
     * fjxyjy gets new cancel/submit/divider colours, text size 17 and 8dp padding; other xcodes
     * keep the library look.
     */
    private void applyPickerStyle(WheelPicker picker) {
        if (TextUtils.equals(userInfoPresenter.getXCode(), "fjxyjy")) {
            picker.setCancelTextColor(getResources().getColor(R.color.title_color));
            picker.setSubmitTextColor(getResources().getColor(R.color.mainColor));
            picker.setDividerColor(getResources().getColor(R.color.select_divider_color));
            picker.setTextSize(17);
            picker.setTextPadding(DensityUtil.dp2px(8));
        }
    }

    private void showOccupationPicker(List<String> list) {
        if (isFinishing()) {
            return;
        }
        SinglePicker<String> picker = new SinglePicker<>(this, list);
        picker.setSelectedIndex(0);
        applyPickerStyle(picker);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                onOccupationPicked(index, item);
            }

            public void onOccupationPicked(int index, String item) {
                occupationView.setText(item);
                userInfoPresenter.getProfile().setOccupation(item);
            }
        });
        picker.show();
    }

    /**
     * Builds a two-level picker with the county column hidden: province takes one third of the
     * width and city two thirds.
     */
    @Override
    public void showProvinces(List<Province> list) {
        if (isFinishing()) {
            return;
        }
        AddressPicker picker = new AddressPicker(this, list);
        picker.setHideCounty(true);
        picker.setColumnWeight(1 / 3.0f, 2 / 3.0f);
        // When the profile already holds a province name, the picker opens on that province and
        // city. The county is passed as an empty string because its column is hidden.
        if (!TextUtils.isEmpty(userInfoPresenter.getProfile().getProvince_name())) {
            picker.setSelectedItem(userInfoPresenter.getProfile().getProvince_name(), userInfoPresenter.getProfile().getCity_name(), "");
        }

        applyPickerStyle(picker);
        picker.setOnAddressPickListener(addressPickListener);
        picker.show();
    }

    @Override
    public void onProfileSubmitted() {
        // Responds to the submit callback by calling the no-argument setResult().
        setResult();
    }

    @Override
    public void showOptions(String flag, List<String> list) {
        // A null or empty option list opens no picker, so the tap has no visible effect.
        if (list == null || list.size() <= 0) {
            return;
        }
        // Calls equals on flag, so flag must not be null. A flag matching none of the four strings
        // opens nothing.
        if (flag.equals("height")) {
            showHeightPicker(list);
        } else if (flag.equals("marriage")) {
            showMarriagePicker(list);
        } else if (flag.equals("occupation")) {
            showOccupationPicker(list);
        } else if (flag.equals("age")) {
            showAgePicker(list);
        }
    }

    /**
     * The status bar is made translucent for every xcode. mtmt and banban only switch to dark
     * status-bar text. yeyue also makes the title bar white and sets a back icon. fjxyjy uses
     * light text on a mainColor status bar and title bar. Any other xcode keeps the base styling.
     */
    private void applyThemeStyle() {
        StatusBarUtil2.setTranslucentStatus(this, true);
        if (TextUtils.equals(userInfoPresenter.getXCode(), "mtmt")) {
            StatusBarUtil2.setStatusBarDarkFont(this, true);
        } else if (TextUtils.equals(userInfoPresenter.getXCode(), "banban")) {
            StatusBarUtil2.setStatusBarDarkFont(this, true);
        } else if (TextUtils.equals(userInfoPresenter.getXCode(), "yeyue")) {
            StatusBarUtil2.setStatusBarDarkFont(this, true);
            setTitleBackgroundColor(getResources().getColor(R.color.white));
            setTitleTextColor(getResources().getColor(R.color.title_color));
            setLeftPic(R.mipmap.icon_title_back, clickListener);
        } else if (TextUtils.equals(userInfoPresenter.getXCode(), "fjxyjy")) {
            StatusBarUtil2.setStatusBarDarkFont(getActivity(), false);
            StatusBarUtil2.setStatusBarColor(EditUserInfoActivity.this, getResources().getColor(R.color.mainColor), 0);
            setTitleBackgroundColor(getResources().getColor(R.color.mainColor));
            setTitleTextColor(getResources().getColor(R.color.white));
            setLeftPic(R.mipmap.icon_user_detail_back, clickListener);
        }
    }

    /**
     * Creates the presenter and image loader on the first call and returns the same presenter
     * afterwards. Everything else in this class assumes both are non-null.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (userInfoPresenter == null) {
            userInfoPresenter = new ProfileEditPresenter2(this);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(-1);
        }
        return userInfoPresenter;
    }
}
