/*
 * Manages the chat assistant's list of auto-reply messages and its on/off switch. The switch
 * starts from the chat_assistant flag of the Property passed in as the screen parameter, and the
 * presenter is told of each later change. New messages come from three sources: a text screen
 * (request 18), an audio screen (request 19) and the image picker (request 188). Text and audio
 * results are appended straight to the presenter's list and redrawn, while images are handed to
 * the presenter for upload. The adapter shares the presenter, and audio items are played through
 * one lazily created AudioPlayer.
 */
package com.tordavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.braletia.chatinput.voice.AudioPlayer;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.model.protocol.bean.Property;
import com.app.util.MLog;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tordavel.app.R;
import com.tordavel.app.adapter.ChatAssistantAdapter;
import com.tordavel.app.app.BaseActivity;
import com.tordavel.app.dialog.CategoryDialog;
import com.tordavel.app.dialog.TipDialog;
import com.tordavel.app.option.CategoryItem;
import com.tordavel.app.presenter.ChatAssistantPresenter2;
import com.tordavel.app.view.IndexedView3;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天助手
 */
public class ChatAssistantActivity extends BaseActivity implements IndexedView3 {

    private SwitchButton switchButton;
    private RecyclerView recyclerView;
    private ChatAssistantAdapter adapter;
    private ChatAssistantPresenter2 presenter;

    /**
     * Created on the first playback and then reused for later playbacks.
     */
    private AudioPlayer audioPlayer;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat_assistant);
        super.onCreateContent(savedInstanceState);
        switchButton = (SwitchButton) findViewById(R.id.sb_chat_assistant);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAssistantAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        // The screen parameter must be a Property. Any other type throws ClassCastException, and a
        // null one fails on the next line.
        Property property = (Property) getParam();
        // Setting the state without an event keeps this initial value from reaching
        // checkedChangeListener and sending markRead; the value 1 means on.
        switchButton.setCheckedNoEvent(property.getChat_assistant() == 1);
        presenter.loadMessages();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.chat_assistant);
        setLeftPic(R.mipmap.icon_title_back, toolbarClickListener);
        setRightPic(R.mipmap.icon_question, toolbarClickListener);
        switchButton.setOnCheckedChangeListener(checkedChangeListener);
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same listener serves both toolbar icons: the left one closes the screen, and the
            // right one shows an explanation dialog.
            final int id = v.getId();
            if (id == R.id.view_top_left) {
                finish();
            } else if (id == R.id.view_top_right) {
                TipDialog tipDialog = new TipDialog(ChatAssistantActivity.this, R.string.after_opening_chat_assistant_auto_reply, R.string.got_it);
                tipDialog.setTitle(R.string.chat_assistant_explain);
                tipDialog.show();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.sb_chat_assistant) {
                // The assistant cannot be switched on while the list is empty. The switch is put
                // back without firing an event, so no markRead call is made; switching off is
                // always sent.
                if(isChecked && presenter.getMessages().size() <= 0) {
                    showToast(R.string.start_chat_assistant_explain);
                    switchButton.setCheckedNoEvent(false);
                    return;
                }
                // Sends 1 when the switch is turned on and 0 when it is turned off.
                presenter.markRead(isChecked ? 1 : 0);
            }
        }
    };

    @Override
    public void dataChanged(boolean isRemove) {
        // isRemove is ignored; every change redraws the whole list.
        adapter.notifyDataSetChanged();
    }

    /**
     * The argument is not used. This shows a four-item menu whose positions are handled by
     * menuItemListener: 0 is text, 1 is audio, 2 is image and 3 is cancel.
     */
    @Override
    public void onHideMessage(int show) {
        List<CategoryItem> categoryItems = new ArrayList<>();
        categoryItems.add(new CategoryItem(getString(R.string.text)));
        categoryItems.add(new CategoryItem(getString(R.string.audio)));
        categoryItems.add(new CategoryItem(getString(R.string.image)));
        categoryItems.add(new CategoryItem(getString(R.string.cancel)));
        CategoryDialog categoryDialog = new CategoryDialog(this, categoryItems);
        categoryDialog.setOnCategorySelectListener(menuItemListener);
        categoryDialog.show();
    }

    @Override
    public void onShowMessage(int position) {
        // The message content is used as the audio source address. Messages with empty content
        // return without creating or touching the player.
        ChatAssistant message = presenter.getMessage(position);
        if(TextUtils.isEmpty(message.getContent())) {
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        MLog.i("rowan", "播放地址:" + message.getContent());
        audioPlayer.play(this, message.getContent(), null, true);
    }

    private CategoryDialog.OnCategorySelectListener menuItemListener = new CategoryDialog.OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int position, CategoryItem categoryItem) {
            // Each choice starts the screen whose request code onActivityResult checks. Position
            // 3, cancel, matches no branch and does nothing.
            if(position == 0) {
                goToForResult(AddTextActivity.class, 18);
            } else if(position == 1) {
                goToForResult(AddAudioActivity.class, 19);
            } else if(position == 2) {
                openPictureSelector();
            }
        }
    };

    /**
     * Opens the gallery, with a camera option, to pick exactly one image with no cropping or
     * compression. The result comes back under request code 188.
     */
    protected void openPictureSelector() {
        com.luck.picture.lib.PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .openClickSound(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .circleDimmedLayer(false)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for all three request codes before any extras
        // are read.
        if(resultCode != RESULT_OK) return;
        if(requestCode == 18) {
            String contetn = data.getStringExtra("content");
            String id = data.getStringExtra("id");
            // The new entry is built from the id and content returned by the text screen and
            // tagged with the "text/normal" type.
            presenter.getMessages().add(new ChatAssistant(id, "text/normal", contetn));
            adapter.notifyDataSetChanged();
        } else if(requestCode == 188) {
            List<LocalMedia> selectList = com.luck.picture.lib.PictureSelector.obtainMultipleResult(data);
            // Only the first selected image is used. A null or empty selection returns without an
            // upload.
            if(selectList == null || selectList.size() <= 0) return;
            LocalMedia localMedia = selectList.get(0);
            presenter.uploadImage(localMedia);
        } else if(requestCode == 19) {
            String fileUrl = data.getStringExtra("fileUrl");
            // If the audio screen returned no duration, 0 is stored.
            int duration = data.getIntExtra("duration", 0);
            String id  = data.getStringExtra("id");
            presenter.getMessages().add(new ChatAssistant(id, "audio/normal", fileUrl, duration));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The presenter is created once and reused, so the adapter and this activity share one message
     * list.
     */
    @Override
    protected BasePresenter getPresenter() {
        if(presenter == null) {
            presenter = new ChatAssistantPresenter2(this);
        }
        return presenter;
    }
}
