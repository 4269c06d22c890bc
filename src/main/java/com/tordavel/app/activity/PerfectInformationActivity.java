/*
 * Lets a user complete their profile (nickname, sex, age, city and avatar) and then enter the main
 * screen. The User passed in as the parameter goes to a UserInfoEditPresenter, and every picker
 * and button writes straight into that presenter's user before saveProfile is called. Age and city
 * options are fetched by the presenter and come back through showOptions and showProvinces, which
 * open pickers. The avatar comes from a gallery picker whose result arrives in onActivityResult.
 * goToMain, also used by the back button, clears the task and opens the main activity.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.SinglePicker;

import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.app.perfectinformation.R;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.util.MLog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.presenter.UserInfoEditPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.view.ProvinceView;

import java.util.ArrayList;
import java.util.List;

public class PerfectInformationActivity extends BaseActivity implements ProvinceView{

    private TextView ageText;
    private TextView cityText;
    private RadioGroup sexGroup;
    private RadioButton maleButton;
    private RadioButton womanButton;
    private ImageView avatarView;
    private ImageLoader avatarLoader;
    private EditText nicknameInput;
    private UserInfoEditPresenter userPresenter;
    private boolean initialFlag = true;
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_perfect_information);
        super.onCreateContent(savedInstanceState);
        // The screen cannot work without a user to edit, so a missing parameter closes it at once.
        User user = (User) getParam();
        if(user==null){
            finish();
            return;
        }
        userPresenter.setUser(user);
        nicknameInput = ((EditText)findViewById(R.id.et_nickname));
        nicknameInput.setText(user.getNickname());
        ageText = ((TextView)findViewById(R.id.tv_age));
        ageText.setText(user.getAge());
        cityText = ((TextView)findViewById(R.id.tv_city));
        cityText.setText(user.getCity_name());
        sexGroup = (RadioGroup)findViewById(R.id.rg_sex);
        maleButton = (RadioButton)findViewById(R.id.rb_male);
        womanButton = (RadioButton)findViewById(R.id.rb_woman);
        MLog.i("applog", "rgSex:"+sexGroup);
        // Sex 1 selects male; any other value, 0 included, selects woman. updateSexSelection is
        // also called directly so the button styling and the presenter's user match the first
        // choice without relying on the change listener.
        if(user.getSex()==1){
            sexGroup.check(R.id.rb_male);
            updateSexSelection(R.id.rb_male);
        }else{
            sexGroup.check(R.id.rb_woman);
            updateSexSelection(R.id.rb_woman);
        }
        avatarView = (ImageView)findViewById(R.id.iv_upload_avatar);
        // Only a non-empty URL is loaded; otherwise the view keeps the image from its layout.
        if(!TextUtils.isEmpty(user.getAvatar_url())) {
            avatarLoader.displayImage(user.getAvatar_url(), avatarView);
        }
        findViewById(R.id.tv_finish).setSelected(true);
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.perfect_information);
        MLog.i("applog", "addViewAction:"+sexGroup);
        sexGroup.setOnCheckedChangeListener(sexCheckListener);
        findViewById(R.id.rl_city).setOnClickListener(clickListener);
        findViewById(R.id.rl_age).setOnClickListener(clickListener);
        findViewById(R.id.tv_finish).setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
    }

    /**
     * Resets both buttons to the plain icon and color, then highlights the chosen one and writes
     * its sex value (male 1, woman 0) to the presenter's user. An id that matches neither button
     * leaves both plain and the sex unchanged.
     */
    private void updateSexSelection(int id){
        maleButton.setTextColor(getResources().getColor(R.color.other_color));
        womanButton.setTextColor(getResources().getColor(R.color.other_color));
        AppUiUtils.setLeftDrawable(maleButton, R.mipmap.icon_normal);
        AppUiUtils.setLeftDrawable(womanButton, R.mipmap.icon_normal);
        if(id==R.id.rb_male){
            userPresenter.getUser().setSex(1);
            AppUiUtils.setLeftDrawable(maleButton, R.mipmap.icon_sex_select_male);
            maleButton.setTextColor(getResources().getColor(R.color.male_select_color));
        }else if(id==R.id.rb_woman){
            userPresenter.getUser().setSex(0);
            AppUiUtils.setLeftDrawable(womanButton, R.mipmap.icon_select);
            womanButton.setTextColor(getResources().getColor(R.color.tag_three_color));
        }
    }

    private RadioGroup.OnCheckedChangeListener sexCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            updateSexSelection(checkedId);
        }
    };

    private AddressPicker.OnAddressPickListener addressPickListener = new AddressPicker.OnAddressPickListener(){

        @Override
        public void onAddressPicked(Province province, City city, County county) {
            MLog.i("applog", "province:"+province.toString());
            MLog.i("applog", "city:"+city.toString());
            // Both id and name are stored for the province and the city, but only the city name is
            // shown in the row.
            userPresenter.getUser().setProvince_id(province.getId());
            userPresenter.getUser().setProvince_name(province.getName());
            userPresenter.getUser().setCity_id(city.getId());
            userPresenter.getUser().setCity_name(city.getName());
            cityText.setText(city.getName());
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.iv_upload_avatar){
                // Opens the gallery for exactly one image, with cropping, no compression and no
                // camera option. The picked file comes back in onActivityResult under request code
                // 188.
                PictureSelector.create(PerfectInformationActivity.this)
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
                        .circleDimmedLayer(false)
                        .forResult(188);
            }else if(v.getId()==R.id.rl_age){
                // Age choices are fetched by the presenter under the "age" key and come back to
                // showOptions.
                userPresenter.loadOptions("age");
            }else if(v.getId()==R.id.rl_city){
                // Progress is shown while provinces load; showProvinces then opens the picker.
                showProgress();
                userPresenter.loadProvinces();
            }else if(v.getId()==R.id.tv_finish){
                // The nickname is the only field checked here: a blank or whitespace-only entry
                // shows a toast and nothing is saved.
                String nickname = nicknameInput.getText().toString().trim();
                if(TextUtils.isEmpty(nickname)){
                    showToast(R.string.nickname_not_null);
                    return;
                }
                userPresenter.getUser().setNickname(nickname);
                showProgress();
                userPresenter.saveProfile();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 188 matches forResult above. Each returned image is shown and its local path is stored
        // as the avatar URL; with maxSelectNum(1) the loop runs once, and if more images came back
        // the last one would win.
        if (requestCode == 188) {
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            for(LocalMedia media : medias){
                avatarLoader.displayImage(media.getPath(), avatarView);
                userPresenter.getUser().setAvatar_url(media.getPath());
                MLog.i("applog", "图片原始路径:"+media.getPath());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void goToMain() {
        // NEW_TASK together with CLEAR_TASK removes this screen and everything under it, so going
        // back from the main activity cannot return here.
        goTo(RuntimeData.getInstance().getAppConfig().mainActivity, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    public void showProvinces(final List<Province> addressList) {
        AddressPicker picker = new AddressPicker(this, addressList);
        // Only the province and city columns are shown, taking one third and two thirds of the
        // width.
        picker.setHideCounty(true);
        picker.setColumnWeight(1 / 3.0f, 2 / 3.0f);
        if(userPresenter.getUser()!=null){
            User user = userPresenter.getUser();
            // Preselects the user's current province and city only when both names are set; the
            // county is passed empty because its column is hidden.
            if(!TextUtils.isEmpty(user.getProvince_name())
                    && !TextUtils.isEmpty(user.getCity_name())) {
                picker.setSelectedItem(userPresenter.getUser().getProvince_name(), userPresenter.getUser().getCity_name(), "");
            }
        }
        picker.setOnAddressPickListener(addressPickListener);
        picker.show();
    }

    @Override
    public void showOptions(List<String> strings) {
        // A null or empty list opens no picker.
        if(strings==null || strings.size()<=0){
            return;
        }
        List<String> list = new ArrayList<>();
        // Each option gets a fixed suffix for display, and the raw values are not kept.
        for(int i=0;i<strings.size();i++){
            list.add(strings.get(i)+"岁");
        }
        SinglePicker<String> picker = new SinglePicker<>(this, list);
        // The picker starts on the second entry, index 1.
        picker.setSelectedIndex(1);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                onAgePicked(index, item);
            }

            // The stored age comes from the index, not from the text. Picking index 4 stores "22",
            // while the row shows the picked text with its suffix.
            public void onAgePicked(int index, String age){
                // ages in the list start at 18
                userPresenter.getUser().setAge((18+index)+"");
                ageText.setText(age);
            }
        });
        picker.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main activity through the same task-clearing path without calling
        // saveProfile.
        goToMain();
    }

    @Override
    protected BasePresenter getPresenter() {
        // The presenter and the avatar loader are each created once, on the first call; the loader
        // is built with the upload-avatar icon resource.
        if(userPresenter == null){
            userPresenter = new UserInfoEditPresenter(this);
        }
        if(avatarLoader == null){
            avatarLoader = new ImageLoader(R.mipmap.icon_upload_avatar);
        }

        return userPresenter;
    }
}
