/*
 * Lets a user set order-taking options: voice price per minute, text chat price, whether only VIP
 * users may message them, online push notices, and a link to the chat assistant page. Prices are
 * first shown from presenter.getUser(). Each onResume asks PropertyPresenter for properties, which
 * arrive through bindProperty and overwrite labels and switches and hide rows flagged -1. Tapping
 * a price row asks the presenter for an option list, delivered to showVoicePricePicker or
 * showChatPricePicker. The chosen value is written to the cached user and handed back to the
 * presenter, while switch toggles go straight to it.
 */
package com.tordavel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Property;
import com.app.model.protocol.bean.User;
import com.kyleduo.switchbutton.SwitchButton;
import com.tordavel.app.R;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.dialog.CategoryDialog;
import com.tordavel.app.option.CategoryItem;
import com.tordavel.app.presenter.PropertyPresenter;
import com.tordavel.app.view.PropertyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台,接单配置
 */
public class WorkbenchActivity extends BaseActivity implements PropertyView {

    private SwitchButton receiveVipSwitch;
    private TextView voicePriceView;
    private SwitchButton onlineNotifySwitch;
    private PropertyPresenter presenter;
    private TextView chatPriceView;
    private TextView chatAssistantView;
    private Property property;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_workbench);
        super.onCreateContent(savedInstanceState);
        voicePriceView = (TextView) findViewById(R.id.tv_voice_price);
        chatPriceView = (TextView) findViewById(R.id.tv_chat_price);
        receiveVipSwitch = (SwitchButton) findViewById(R.id.sb_receive_vip_messgae);
        onlineNotifySwitch = (SwitchButton) findViewById(R.id.sb_user_online_push);
        chatAssistantView = (TextView) findViewById(R.id.tv_chat_assistant);
        // Prices are first filled from the cached user, so the labels show values before
        // bindProperty supplies the loaded ones.
        User user = presenter.getUser();
        voicePriceView.setText(getString(R.string.diamonds_minute, user
                .getDialog_price_diamond_per_minute()));
        chatPriceView.setText(getString(R.string.chat_diamonds_strip, user
                .getChat_price_diamond()));
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        setTitle(R.string.workbench);
        findViewById(R.id.rl_voice_price).setOnClickListener(clickListener);
        findViewById(R.id.rl_chat_price).setOnClickListener(clickListener);
        findViewById(R.id.rl_chat_assistant).setOnClickListener(clickListener);
        receiveVipSwitch.setOnCheckedChangeListener(checkedListener);
        onlineNotifySwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the request repeats on every resume, values changed on another page, such as the
        // chat assistant page, are rebound when the user comes back.
        presenter.loadProperty(); // 每次显示此页面都要触发获取属性接口
    }

    @Override
    public void showVoicePricePicker(List<String> list) {
        // Each option string becomes one dialog item titled with it; the selection listeners later
        // parse these titles as integers.
        List<CategoryItem> categoryItems = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            CategoryItem item = new CategoryItem(list.get(j));
            categoryItems.add(item);
        }
        // The chat price picker builds the same dialog; only the attached listener differs, and it
        // decides which price is updated.
        CategoryDialog dialog = new CategoryDialog(WorkbenchActivity.this, categoryItems);
        dialog.setOnCategorySelectListener(voicePriceListener);
        dialog.show();
    }

    @Override
    public void showChatPricePicker(List<String> list) {
        List<CategoryItem> categoryItems = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            CategoryItem item = new CategoryItem(list.get(j));
            categoryItems.add(item);
        }
        CategoryDialog dialog = new CategoryDialog(WorkbenchActivity.this, categoryItems);
        dialog.setOnCategorySelectListener(chatPriceListener);
        dialog.show();
    }

    @Override
    public void bindProperty(Property property) {
        this.property = property;
        // Loaded values replace the ones set from the cached user in onCreateContent.
        voicePriceView.setText(getString(R.string.diamonds_minute, property.getDialog_price_diamond_per_minute()));
        chatPriceView.setText(getString(R.string.chat_diamonds_strip, property.getChat_price_diamond()));
        // setCheckedNoEvent changes the switch without firing checkedListener, so binding does not
        // send the value straight back to the presenter.
        receiveVipSwitch.setCheckedNoEvent(property.getOnly_vip_chat() == 1);
        onlineNotifySwitch.setCheckedNoEvent(property.getReceive_online_notify() == 1);
        // 1 shows opened and any other value shows not opened; -1 also hides the row below.
        chatAssistantView.setText(property.getChat_assistant() == 1 ? R.string.already_opened
                : R.string.not_opened);
        // A flag of -1 hides the VIP-message row and the view fl_splite_one; nothing here shows
        // them again, so a later bind with another value leaves them hidden.
        if (property.getOnly_vip_chat() == -1) {
            findViewById(R.id.rl_receive_vip_messgae).setVisibility(View.GONE);
            findViewById(R.id.fl_splite_one).setVisibility(View.GONE);
        }
        if (property.getChat_assistant() == -1) {
            findViewById(R.id.rl_chat_assistant).setVisibility(View.GONE);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new PropertyPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onProfileUpdated() {

    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            if (view.getId() == R.id.sb_receive_vip_messgae) { // 接收vip普通用户消息
                // Only user toggles reach this listener, since bindProperty sets both switches
                // without events.
                presenter.updateVisible(checked);
            } else if (view.getId() == R.id.sb_user_online_push) { // 上下线推送
                presenter.updateOnline(checked);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_top_left: // 返回上一级
                    finish();
                    break;
                case R.id.rl_voice_price: // 语音价格
                    // The key matches the name of the user field the chosen price is written to;
                    // the option list comes back through showVoicePricePicker.
                    presenter.loadOptions("dialog_price_diamond_per_minute");
                    break;
                case R.id.rl_chat_price: //  文字聊天价格
                    presenter.loadOptions("chat_price_diamond");
                    break;
                case R.id.rl_chat_assistant:
                    // Properties exist only after the first bindProperty, so taps before that are
                    // ignored.
                    if (property == null) {
                        return;
                    }
                    goTo(ChatAssistantActivity.class, property); // 聊天助手
                    break;
            }
        }
    };

    private CategoryDialog.OnCategorySelectListener voicePriceListener = new CategoryDialog
            .OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int pos, CategoryItem item) {
            // Label, cached user and presenter all take the same title; a title such as "30"
            // becomes 30, while a non-numeric title would throw NumberFormatException from
            // Integer.parseInt.
            voicePriceView.setText(getString(R.string.diamonds_minute, item.getTitle()));
            presenter.getUser().setDialog_price_diamond_per_minute(Integer.parseInt(item.getTitle()));
            // The chosen voice price title is passed on through updateName.
            presenter.updateName(item.getTitle());
        }
    };

    private CategoryDialog.OnCategorySelectListener chatPriceListener = new CategoryDialog.OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int pos, CategoryItem item) {
            // Same steps as the voice price listener, applied to the chat price.
            chatPriceView.setText(getString(R.string.chat_diamonds_strip, item.getTitle()));
            presenter.getUser().setChat_price_diamond(Integer.parseInt(item.getTitle()));
            // The chosen chat price title is passed on through updateAvatar.
            presenter.updateAvatar(item.getTitle());
        }
    };
}
