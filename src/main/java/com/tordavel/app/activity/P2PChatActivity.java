/*
 * Runs a one-to-one chat screen: it reads the partner id from the launching intent, hands it to a
 * P2PChatPresenter, and renders that presenter's message list through ChatMsgAdapter2. The
 * presenter calls back into the view methods here to refresh the list, scroll, show the partner
 * profile, update the diamond balance and report contact-exchange results. Taps, input, voice,
 * picker, camera and permission results flow back into presenter calls. The conversation whose id
 * is "1" is handled as a special case: it has no more-menu, no profile-item load, no avatar
 * navigation and no input or function areas. The scroll state, the tapped message position and the
 * pending contact type are kept in fields between callbacks.
 */
package com.tordavel.app.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletia.chatinput.ChatInput;
import com.braletia.chatinput.voice.VoiceButton;
import com.braletia.chatinput.voice.AudioPlayer;
import com.app.dialog.PermissionConfirmDialog;
import com.app.presenter.BasePresenter;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.protocol.bean.Audio;
import com.app.model.protocol.bean.BannerDialog;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Image;
import com.app.model.protocol.bean.TopNotify;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.model.protocol.bean.UserOnline;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Const;
import com.app.util.FileUtil;
import com.app.util.MLog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.tordavel.app.R;
import com.tordavel.app.adapter.ChatMsgAdapter2;
import com.tordavel.app.dialog.CategoryDialog;
import com.tordavel.app.dialog.GiftDialog;
import com.tordavel.app.dialog.GiveGiftDialog;
import com.tordavel.app.dialog.TipDialog;
import com.tordavel.app.option.CategoryItem;
import com.tordavel.app.presenter.P2PChatPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.BitmapUtils;
import com.tordavel.app.view.NotifyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class P2PChatActivity extends ChatBaseActivity implements NotifyView {

    private RelativeLayout titleLayout;
    protected RecyclerView recyclerView;

    protected ChatInput chatInput;

    private ChatMsgAdapter2 adapter;
    private TextView topTipText;

    private LinearLayoutManager layoutManager;

    /**
     * Absolute path of the camera output file. takePhoto sets it before the capture intent starts,
     * and onActivityResult reads it back when request 909 returns.
     */
    private String photoPath;

    private TextView diamondsText;

    private P2PChatPresenter presenter;

    /**
     * The contact kind last requested: "weixin", "qq" or "mobile". It is set by requestContact,
     * read by showUpdatedUser to pick the field to show, and reused by confirmFollowListener to
     * resend the request.
     */
    private String contactType;
    /**
     * Last balance string shown. GiveGiftDialog receives it so it can display the current balance
     * before a gift is given.
     */
    private String diamonds;

    /**
     * True when the list was last left at its bottom. The scroll listener refreshes it whenever
     * scrolling stops, and scrollToBottom sets it. The keyboard callback reads it to decide
     * whether to follow the newest message.
     */
    private boolean isScrollBottom = true;

    private AudioPlayer voicePlayer;

    /**
     * Position of the last tapped message. The banner-audio permission result uses it later
     * because the permission request is asynchronous and cannot carry the position itself.
     */
    private int clickedPosition;

    private TextView followButton;
    private ImageView vipIcon;
    private TextView openVipText;
    private PullRefreshLayout refreshLayout;

    /**
     * Link returned with a -401 contact result. confirmVipListener opens it if the user confirms
     * the dialog.
     */
    private String errorUrl;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        //设置chatInput的弹出跟随
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_p2p_chat);
        super.onCreateContent(savedInstanceState);
        Intent intent = getIntent();
        // The partner id arrives in the "str" extra. "open_gift" set to true makes the gift dialog
        // open as soon as the screen is built.
        String chat_user_id = intent.getStringExtra("str");
        boolean openGift= intent.getBooleanExtra("open_gift", false);
        // There is no conversation to show without a partner id. The activity closes and setup
        // stops here, so none of the views below are looked up.
        if(TextUtils.isEmpty(chat_user_id)){
            finish();
            return ;
        }

        presenter.setChatUserId(chat_user_id);

        topTipText= (TextView)findViewById(R.id.tv_top_tip);
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        diamondsText = (TextView)findViewById(R.id.tv_diamonds);
        followButton = (TextView) findViewById(R.id.tv_follow_she);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        openVipText = (TextView) findViewById(R.id.tv_open_vip);

        chatInput = (ChatInput)findViewById(R.id.chat_input);
        View rootView = findViewById(R.id.ll_rootview);
        chatInput.bindRootView(this, rootView);
        chatInput.setAudioCachePath(this, FileUtil.getAudioCachePath());

        setTitleFromUser();

        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        refreshLayout.setLoadMoreEnable(false);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChatMsgAdapter2(this, presenter);
        recyclerView.setAdapter(adapter);
        presenter.loadLocalMessages();
        presenter.loadTopNotify(false);
        // Conversation "1" skips the balance load, so the diamond text is only filled for other
        // partners.
        if (!TextUtils.equals(chat_user_id, "1")) presenter.loadUserItem();

        updateFunctionVisibility();

        if (presenter.isAuthVersion()) {
            findViewById(R.id.ll_call).setVisibility(View.GONE);
        }

        // For a current user whose user_type is 0, the camera, album, reward and telephone entries
        // are hidden. This happens regardless of the partner.
        if (presenter.getCurrentUser().getUser_type() == 0) {
            findViewById(R.id.tv_camera).setVisibility(View.GONE);
            findViewById(R.id.tv_album).setVisibility(View.GONE);
            findViewById(R.id.tv_seek_reward).setVisibility(View.GONE);
            findViewById(R.id.tv_telephone).setVisibility(View.GONE);
        }
        // This uses the same listener as the gift buttons, so picking a gift here also updates the
        // shown balance.
        if (openGift) {
            GiftDialog giftDialog = new GiftDialog(this, presenter.getChatUserId(), 2);
            giftDialog.setGiftListener(giftDialogListener);
            giftDialog.show();
        }
    }

    /**
     * 更新会话时可见的功能
     * 与 id 为 1 的会话不显示输入框和功能区
     */
    private void updateFunctionVisibility() {
        // This runs last in showTopNotify and showUser because both can make views visible
        // again. Calling it afterwards keeps the "1" conversation stripped of input, tip, VIP and
        // gift areas.
        if (presenter.getChatUserId().equals("1")) {
            findViewById(R.id.ll_top_info).setVisibility(View.GONE);
            findViewById(R.id.rl_tip).setVisibility(View.GONE);
            findViewById(R.id.chat_input).setVisibility(View.GONE);
            findViewById(R.id.ll_function).setVisibility(View.GONE);
            findViewById(R.id.view_line_two).setVisibility(View.GONE);
            findViewById(R.id.fl_open_vip).setVisibility(View.GONE);
            findViewById(R.id.iv_send_gift).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadOtherUser();
    }

    @Override
    protected void addViewAction() {
        setLeftPic(R.mipmap.icon_title_back, clickListener);
        if (!TextUtils.equals(presenter.getChatUserId(), "1")) {
            setRightPic(R.mipmap.icon_user_detail_more, clickListener);
        }
        refreshLayout.setOnRefreshListener(refreshListener);
        chatInput.setVoiceListener(voiceListener);
        chatInput.setCallback(chatInputCallback);
        findViewById(R.id.iv_image).setOnClickListener(clickListener);
        findViewById(R.id.iv_call).setOnClickListener(clickListener);
        findViewById(R.id.iv_camera).setOnClickListener(clickListener);
        findViewById(R.id.tv_find_weixin).setOnClickListener(clickListener);
        findViewById(R.id.tv_find_qq).setOnClickListener(clickListener);
        findViewById(R.id.iv_gift).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        findViewById(R.id.fl_open_vip).setOnClickListener(clickListener);
        findViewById(R.id.iv_send_gift).setOnClickListener(clickListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 检查是否需要VIP才能私信
     */
    private boolean checkVipRequired() {
        // Uses the cached partner profile. If none has been cached yet the check passes and the
        // action goes ahead. It returns true, and opens the VIP page, only when the partner
        // accepts VIP-only chat and the current user is not VIP. Callers then skip their action.
        User user = presenter.getCachedOtherUser();
        if (user != null && user.getOnly_vip_chat() == 1 && !presenter.getCurrentUser().isVip()) {
            presenter.getAppController().getSettingsApi().openWebUrl("/m/products/vip", true);
            return true;
        }
        return false;
    }

    /**
     * 发起交换联系方式
     * @param type mobile qq weixin
     */
    private void requestContact(String type) {
        // The type is kept so showUpdatedUser knows which field to show. confirmFollowListener
        // also reuses it to resend the same request with "1".
        contactType = type;
        // The empty second argument is the first attempt. After a -402 result the same call is
        // repeated with "1" once the user confirms.
        presenter.updateUserNote(type, "");
    }

    /**
     * Request codes handed to requestPermissions and matched in onPermissionsGranted. Each
     * identifies which action to resume once the permission is granted.
     */
    private final int REQUEST_AUDIO = 100;
    private final int REQUEST_CAMERA = 101;
    protected final int REQUEST_CALL = 102;
    protected final int REQUEST_BANNER_AUDIO = 103;

    @Override
    public void notifyItemsInserted(int start, int length) {
        adapter.notifyItemRangeInserted(start, length);
    }

    @Override
    public void showTopNotify(TopNotify notify) {
        if(TextUtils.isEmpty(notify.getContent())){
            findViewById(R.id.rl_tip).setVisibility(View.GONE);
        }else{
            findViewById(R.id.rl_tip).setVisibility(View.VISIBLE);
            topTipText.setText(AppUiUtils.htmlToClickableText(notify.getContent()));
            topTipText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        }
        updateFunctionVisibility();
    }

    @Override
    public void setEmptyState(boolean dataChanged, boolean isScrollBottom) {
        // The parameter shadows the field of the same name. Only the caller's flag decides whether
        // to jump to the newest message here.
        MLog.i("ansen", "P2PChatActivity dataChanged isScrollToBottom:" + isScrollBottom);
        adapter.notifyDataSetChanged();
        if(isScrollBottom){
            scrollToBottom();
        }
    }

    @Override
    public void setEmptyState(boolean toRefresh) {
        adapter.notifyDataSetChanged();
        // This variant keeps the reader's place: it follows the newest message only if the list
        // was already at its bottom before the refresh.
        if (isScrollAtBottom()) scrollToBottom();
    }

    @Override
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete();
    }

    private void setTitleFromUser() {
        // The partner may not be loaded yet. In that case the title stays unset until showUser
        // supplies the nickname.
        User user = presenter.getOtherUser();
        if (user != null) {
            setTitle(user.getNickname());
        }
    }

    public void takePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Capture starts only if some app can handle the camera intent. Otherwise nothing happens
        // and photoPath keeps its previous value.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = com.luck.picture.lib.tools.PictureFileUtils.createCameraFile(P2PChatActivity.this, 1, "", ".JPEG");
            // The path must be stored before launching, because the camera writes to the file and
            // the result intent is not read for it.
            photoPath = photoFile.getAbsolutePath();
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(photoFile));
            startActivityForResult(takePhotoIntent, 909);
        }
    }

    private Uri getPhotoUri(File photoFile) {
        // The authority is the package name plus ".provider". For a package "a.b" this gives
        // "a.b.provider", which has to match the FileProvider declared for the app.
        String authString = getPackageName() + '.' + "provider";
        Uri photoUri;
        // Above API 23, a FileProvider content Uri is used. Older versions get a plain file Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            photoUri = FileProvider.getUriForFile(P2PChatActivity.this, authString, photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        return photoUri;
    }

    protected void openImagePicker() {
        // Opens the gallery for 1 to 9 uncropped, uncompressed images. The picked items come back
        // in onActivityResult under request code 188.
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(false)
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
    public void showUser(User user) {
        setTitle(user.getNickname());
        // Only a partner whose sex is 0 gets the top info bar with the follow button. Its label
        // reflects the current following state.
        if (user.getSex() == 0) {
            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_top_info).setVisibility(View.VISIBLE);
            if (user.isFollowing()) {
                followButton.setText(R.string.already_follow);
            } else {
                followButton.setText(R.string.follow_she);
            }
        } else {
            findViewById(R.id.view_line).setVisibility(View.GONE);
            findViewById(R.id.ll_top_info).setVisibility(View.GONE);
        }

        if (user.isVip()) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the title, so the layout does
            // not shift between VIP and non-VIP partners.
            vipIcon.setVisibility(View.INVISIBLE);
        }
        // This uses the same rule as checkVipRequired. A non-VIP user facing a VIP-only partner
        // loses the input and function row, and sees the open-VIP and send-gift buttons instead.
        if (user.getOnly_vip_chat() == 1 && !presenter.getCurrentUser().isVip()) {
            findViewById(R.id.fl_open_vip).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_send_gift).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_function).setVisibility(View.GONE);
            findViewById(R.id.view_line_two).setVisibility(View.INVISIBLE);
            chatInput.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.fl_open_vip).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_send_gift).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_function).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_two).setVisibility(View.VISIBLE);
            chatInput.setVisibility(View.VISIBLE);
        }

        updateFunctionVisibility();
    }

    public void showDiamonds(String diamonds) {
        this.diamonds = diamonds;
        String text = getString(R.string.diamonds_colon) + diamonds;
        SpannableString spanString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Characters from index 3 to the end are colored red. With a three-character label and
        // amount "50", the text is five characters long and only "50" is red.
        spanString.setSpan(span, 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        diamondsText.setText(spanString);
    }

    @Override
    public void showFollowed() {
        followButton.setText(R.string.already_follow);
    }

    @Override
    public void showUnfollowed() {
        followButton.setText(R.string.follow_she);
    }

    @Override
    public void updateBalance(UserItem userItem) {
        showDiamonds(userItem.getAmount());
    }

    @Override
    public void clearInput() {
        chatInput.setContent("");
    }

    @Override
    public void showUserItem(UserItem userItem) {
        showDiamonds(userItem.getAmount());
    }

    @Override
    public void showMessageMenu(int position, ChatMsgAdapter2.MsgViewHolder holder) {
        clickedPosition = position;
        // One tap handler serves every message kind. Audio plays, images open the viewer, dialog
        // banners first ask for the microphone, and gift requests open a give-gift dialog. Other
        // kinds do nothing.
        ChatMsgDM msg = presenter.getMessage(position);
        if (msg.isAudio()) {
            playAudio(position, holder);
        } else if (msg.isImage()) {
            showImageViewer(position);
        } else if (msg.isDialogBanner()) {
            // Continues in onPermissionsGranted under REQUEST_BANNER_AUDIO, which looks the
            // message up again through clickedPosition.
            requestPermissions(REQUEST_BANNER_AUDIO, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
        } else if (msg.isGiftAsk()) {
            GiveGiftDialog giveGiftDialog = new GiveGiftDialog(this, msg.getGift(), msg.getUserId() + "");
            giveGiftDialog.setGiftListener(giftListener);
            // The dialog is given the last stored balance, which may still be null if no balance
            // has been shown yet.
            giveGiftDialog.showBalanceAndTip(diamonds);
            giveGiftDialog.show();
        }
    }

    @Override
    public void showAvatar(int index) {
        // The group id is taken as an absolute value. A group id of -25 opens the detail page for
        // "25", while -1 or 1 maps to "1" and opens nothing.
        if (!TextUtils.equals(Math.abs(presenter.getMessage(index).getGroupId()) + "", "1")) {
            String sndId =Math.abs(presenter.getMessage(index).getGroupId()) + "";
            goTo(UserDetailActivity.class, sndId);
        }
    }

    @Override
    public void refreshItem(int position) {
        UserOnline user = presenter.getMessage(position).getUserOnline();
        // Messages with no redirect link ignore the tap. Otherwise the link is opened through the
        // settings API.
        if (TextUtils.isEmpty(user.getRedirect_url())) return;
        MLog.i("ansen", "跳转url:" + user.getRedirect_url());
        presenter.getAppController().getSettingsApi().openUrl(user.getRedirect_url());
    }

    private void showImageViewer(int position) {
        chatInput.hideSoftKeyboard();

        List<ChatMsgDM> msgList = presenter.getImageMessages();
        MLog.i("ansen", "图片数量:" + msgList.size());
        List<LocalMedia> selectList = new ArrayList<LocalMedia>();
        // If the tapped message is not found among the image messages, the preview starts at the
        // first image.
        int index = 0;
        for (int i = 0; i < msgList.size(); i++) {
            // Matching is by message id. With three image messages where the tapped one is second,
            // index becomes 1 and the preview opens on it while the others stay swipeable.
            if (msgList.get(i).getId() == presenter.getMessage(position).getId()) {
                index = i;
            }
            LocalMedia media = new LocalMedia();
            media.setPictureType("image/jpeg");
            Image image = msgList.get(i).getImage();
            if (!TextUtils.isEmpty(image.getBig_url())) {
                media.setPath(image.getBig_url());
            } else {
                media.setPath(image.getBig_url());
            }
            MLog.i("ansen", "url:" + image.getBig_url());
            selectList.add(media);
        }
        PictureSelector.create(this).externalPicturePreview(index, selectList);
    }

    @Override
    public void showUpdatedUser(User user) {
        if(null==user) return;
        // -401 stores the returned link and offers to open it. -402 offers to resend the contact
        // request with "1". 0 means success. Any other code shows the server's reason as a toast.
        if ( user.getError() == -401) {
            errorUrl = user.getError_url();
            PermissionConfirmDialog dialog = new PermissionConfirmDialog(this, user.getError_reason());
            dialog.setListener(confirmVipListener);
            dialog.show();
        } else if (user.getError() == -402) {
            PermissionConfirmDialog dialog = new PermissionConfirmDialog(this, user.getError_reason());
            dialog.setListener(confirmFollowListener);
            dialog.show();
        } else if (user.getError() == 0) {
            StringBuffer buffer = new StringBuffer("");
            // The label and field shown depend on which contact kind was requested last. For an
            // unknown kind the tip dialog opens with empty text.
            if (contactType.equals("mobile")) {
                buffer.append(getString(R.string.show_phone_number) + user.getMobile());
            } else if (contactType.equals("qq")) {
                buffer.append(getString(R.string.show_qq_number) + user.getQq());
            } else if (contactType.equals("weixin")) {
                buffer.append(getString(R.string.show_weixin_number) + user.getWeixin());
            }
            // A non-empty diamond value in the result replaces the shown balance.
            if (!TextUtils.isEmpty(user.getDiamond())) {
                showDiamonds(user.getDiamond());
            }
            TipDialog tipDialog = new TipDialog(this, buffer.toString(), getString(R.string.confirm));
            tipDialog.show();
        } else {
            showToast(user.getError_reason());
        }
    }

    public boolean isScrollAtBottom() {
        // The list is at its bottom when it can no longer scroll downward (direction 1).
        return !recyclerView.canScrollVertically(1);
    }

    protected void scrollToBottom() {
        // The last index is one less than the presenter's message count.
        int lastIndex = getItemCount() - 1;
        MLog.i("ansen", "scrollToBottom position:" + lastIndex);
        layoutManager.scrollToPositionWithOffset(lastIndex, 0);

        // The first scroll brings the last item to the top edge. If that item is already laid out,
        // a second scroll moves it down so its bottom meets the list's bottom.
        View child = layoutManager.findViewByPosition(lastIndex);
        MLog.i("ansen", "scrollToBottom target:" + child + " position:" + lastIndex + " count:" + layoutManager.getChildCount());
        if (child != null) {
            MLog.i("ansen", "recyclerview高度:" + recyclerView.getMeasuredHeight() + "  当前item高度:" + child.getMeasuredHeight());
            // The offset is list height minus item height. For a 1000px list and a 200px item, the
            // offset is 800, so the item fills 800 to 1000. If the item has no view yet, only the
            // first scroll happens and the flag is left unchanged.
            layoutManager.scrollToPositionWithOffset(lastIndex, recyclerView.getMeasuredHeight() - child.getMeasuredHeight());
            isScrollBottom = true;
        }
    }

    public int getItemCount() {
        return presenter.getMessages().size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 188 is the gallery picker's code. An empty or missing selection sends nothing.
        if (requestCode == 188 && RESULT_OK == resultCode) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
            if(null!=selectList&&selectList.size() > 0 ) {
                presenter.sendImages(selectList);
            }
        } else if (requestCode == 909 && RESULT_OK == resultCode) {
            // Without a stored path there is no file to send.
            if (TextUtils.isEmpty(photoPath)) return;
            File file = new File(photoPath);
            // Asks the media scanner to index the new photo so it shows up in the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            LocalMedia media = new LocalMedia();
            media.setPath(photoPath);
            // 重新获取size
            Bitmap bitmap = BitmapUtils.loadBitmapFromFile(photoPath);
            // The size is read from the saved file as "widthXheight", for example "3000X4000". The
            // bitmap is recycled immediately because only its dimensions are needed.
            String size = bitmap.getWidth() + "X" + bitmap.getHeight();
            bitmap.recycle();

            presenter.sendImage(photoPath, size);
        }
    }

    private void playAudio(int position, ChatMsgAdapter2.MsgViewHolder holder) {
        ChatMsgDM mMsgDialogMsg = presenter.getMessage(position);
        if (!mMsgDialogMsg.isAudio()) return;
        final Audio audio = mMsgDialogMsg.getAudio();
        if (audio == null) return;
        // One player is created on first playback and reused for later messages. onDestroy
        // releases it and onRecordStart stops it.
        if(voicePlayer==null){
            voicePlayer = new AudioPlayer(voicePlayListener);
        }

        // The first play of a message with status 3 moves it to status 4. The change is persisted
        // through the presenter and the iv_readed marker in the row is hidden.
        if (mMsgDialogMsg.getStatus() == 3) {
            mMsgDialogMsg.setStatus(4);
            presenter.updateMessage(position);
            if(holder!=null&&holder.itemView!=null) {
                if (holder!=null &&holder.itemView != null && holder.itemView.findViewById(R.id.iv_readed) != null)
                    holder.itemView.findViewById(R.id.iv_readed).setVisibility(View.GONE);
            }
        }
        final String audioUrl = audio.getAudio_url();
        MLog.i("ansen", "文件路径:" + audioUrl);
        // A message with no audio URL shows an error toast instead of playing.
        if(TextUtils.isEmpty(audioUrl)){
            showToast("音频附件失效，播放失败！");
        }else{
            voicePlayer.play(this, audioUrl, holder.getVoiceView(), mMsgDialogMsg.isSelfSend());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only if some audio was played, hence the null check.
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 0 is RecyclerView's idle state, so the bottom flag is recorded only once
            // scrolling has fully stopped, not on every frame.
            if (newState == 0) {
                isScrollBottom = isScrollAtBottom();
                MLog.i("ansen", "isScrollBottom:" + isScrollBottom);
            }
        }

    };

    public boolean requestAudioPermission() {
        MLog.i("ansen", "P2pChatActivity 调用请求权限代码");
        // This uses REQUEST_CALL, so a grant continues in onPermissionsGranted with a progress
        // indicator and presenter.clearUnread().
        return requestPermissions(REQUEST_CALL, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_AUDIO) {
        } else if (requestCode == REQUEST_CAMERA) {
            takePhoto();
        } else if (requestCode == REQUEST_CALL) {
            showProgress(R.string.loading, true, true);
            presenter.clearUnread();
        } else if (requestCode == REQUEST_BANNER_AUDIO) {
            showProgress(R.string.loading, true, true);
            // The message is looked up by the position saved when it was tapped. Its dialog id is
            // then loaded through the presenter.
            BannerDialog dialog = presenter.getMessage(clickedPosition).getBannerDialog();
            presenter.loadVoiceDialog(dialog.getDialog_id());

        }
    }

    @Override
    public void refreshDialog() {
        chatInput.hideSoftKeyboard();
    }

    @Override
    public void showVoiceDialog(VoiceDialog dialog) {
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A single listener serves the title buttons and every clickable view registered in
            // addViewAction, and dispatches on the view id.
            if(view.getId() == R.id.view_top_left){
                finish();
            }else if(view.getId() == R.id.view_top_right){
                // The more-menu needs the cached partner to label the block entry. Until the
                // partner is cached the tap does nothing.
                if(presenter.getCachedOtherUser()==null) return ;
                List<CategoryItem> items = new ArrayList<>();
                // Item order matters: moreMenuListener treats position 0 as block toggle, 1 as
                // report, and 2 (cancel) as nothing.
                items.add(new CategoryItem(getString(presenter.getCachedOtherUser().isBlacking() ? R.string.remove_black_list : R.string.pull_black)));
                items.add(new CategoryItem(getString(R.string.report), R.color.color_red));
                items.add(new CategoryItem(getString(R.string.cancel)));
                CategoryDialog dialog = new CategoryDialog(P2PChatActivity.this, items);
                dialog.setOnCategorySelectListener(moreMenuListener);
                dialog.show();
            }else  if (view.getId() == R.id.iv_image) {
                // Image and camera entries are both gated by the VIP-only check. When it blocks,
                // the VIP page opens instead.
                if (checkVipRequired() == false) openImagePicker();
            } else if (view.getId() == R.id.iv_call) {
                // Rapid repeated taps are rejected with a toast instead of firing a second
                // permission request.
                if (DoubleUtils.isFastDoubleClick()) {
                    showToast(R.string.operate_too_fast);
                } else {
                    MLog.i("ansen", "P2pChatActivity iv_call 调用请求权限代码");
                    requestAudioPermission();
                }
            } else if (view.getId() == R.id.iv_camera) {
                if (checkVipRequired() == false)
                    requestPermissions(REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA}, R.string.rationale_camera);
            } else if (view.getId() == R.id.tv_find_weixin) {
                requestContact("weixin");
            } else if (view.getId() == R.id.tv_find_qq) {
                requestContact("qq");
            } else if (view.getId() == R.id.tv_follow_she) {
                presenter.toggleFollow();
            } else if (view.getId() == R.id.iv_gift || view.getId() == R.id.iv_send_gift) {
                GiftDialog giftDialog = new GiftDialog(P2PChatActivity.this, presenter.getChatUserId(), 2);
                giftDialog.setGiftListener(giftDialogListener);
                giftDialog.show();
            } else if (view.getId() == R.id.fl_open_vip) {

                presenter.getAppController().getSettingsApi().openWebUrl("/m/products/vip", true);
            } else if (view.getId() == R.id.iv_close) {
                // The tip is hidden locally at once, and the presenter is told that the notice was
                // closed.
                findViewById(R.id.rl_tip).setVisibility(View.GONE);
                presenter.closeTopNotify();
            }
        }
    };

    private CategoryDialog.OnCategorySelectListener  moreMenuListener = new CategoryDialog.OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int position, CategoryItem item) {
            if(position == 0) {
                presenter.toggleBlock();// 切换黑名单
            }else if(position == 1) {
                goTo(ReportActivity.class, presenter.getChatUserId());
            }
        }
    };

    private GiftDialog.GiftSelectListener giftDialogListener = new GiftDialog.GiftSelectListener() {
        @Override
        public void onGiftSelected(Gift gift) {
            // The balance shown after choosing a gift comes from the gift's diamond value.
            showDiamonds(gift.getDiamond());
        }
    };

    private ChatInput.ChatInputListener chatInputCallback = new ChatInput.ChatInputListener() {
        @Override
        public void onSend(String text) {
            presenter.sendText(text);
        }

        @Override
        public void onKeyboardShown() {
            MLog.i("ansen", "isScrollBottom:" + isScrollAtBottom() + " isBottom:" + isScrollBottom);
            // The view follows the newest message when the keyboard opens only if the user had not
            // scrolled away from the bottom.
            if (isScrollBottom) {
                scrollToBottom();
            }
        }
    };

    private VoiceButton.VoiceListener voiceListener = new VoiceButton.VoiceListener() {
        @Override
        public void onRecordComplete(String filePath, long audioLength) {
            presenter.sendAudio(filePath, audioLength);
        }

        @Override
        public void onError(String message) {
            MLog.i(Const.ANSEN, "录音出错啦!");
            showToast(R.string.record_error);
        }

        @Override
        public void onShowPermissionTip(String message) {
            showToast(message);
        }

        @Override
        public boolean hasPermission() {
            MLog.i("ansen", "录音 调用请求权限代码");
            // The recorder's permission check goes through the shared request method under
            // REQUEST_AUDIO, and the recorder receives its boolean result.
            return requestPermissions(REQUEST_AUDIO, new String[]{Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
        }

        @Override
        public void onRecordStart() {
            // Any message currently playing stops so that playback does not overlap the recording.
            if (voicePlayer != null)
                voicePlayer.stop();
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh loads older messages. requestDataFinish ends the refresh animation
            // when loading completes.
            presenter.loadMoreMessages();
        }

        @Override
        public void onLoading() {

        }
    };

    private GiveGiftDialog.GiftGivenListener giftListener = new GiveGiftDialog.GiftGivenListener() {
        @Override
        public void onGiftGiven(Gift gift) {
            // Both the stored balance and the display take the gift's diamond value, so a later
            // give-gift dialog starts from it.
            diamonds = gift.getDiamond();
            showDiamonds(diamonds);
        }
    };

    private PermissionConfirmDialog.ConfirmListener  confirmFollowListener = new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            // Resends the pending contact request with "1" after the user confirms the -402
            // dialog.
            presenter.updateUserNote(contactType, "1");
        }
    };

    private PermissionConfirmDialog.ConfirmListener confirmVipListener = new PermissionConfirmDialog.ConfirmListener() {
        @Override
        public void confirm() {
            // Opens the link stored from the -401 result.
            presenter.getAppController().getSettingsApi().openUrl(errorUrl);
        }
    };

    private AudioPlayer.PlayerCallback voicePlayListener = new AudioPlayer.PlayerCallback() {
        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayComplete() {

        }

        @Override
        public void onPlayError(String key) {

        }
    };

@Override
public boolean dispatchTouchEvent(MotionEvent event) {
    // Only the start of a touch is checked. Panels close when the touch begins above the input
    // area while a view holds focus.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (isTouchOutsideInput(getCurrentFocus(), event)) {
            chatInput.hideAllPanels();
        }
    }
    // The event is always passed on, so the touch still reaches its target after the panels close.
    return super.dispatchTouchEvent(event);
}

    private boolean isTouchOutsideInput(View view, MotionEvent event) {
        if (view != null) {
            int[] location = { 0, 0 };
            chatInput.getLocationOnScreen(location);
            // Only the vertical position counts. With the input's top at y=1500 on screen, a touch
            // at y=900 returns true and a touch at y=1600 returns false, whatever its x.
            if (event.getRawY() < location[1]) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected BasePresenter getPresenter() {
        // The presenter is created on first request and the same instance is returned afterward,
        // so the adapter, dialogs and listeners all share one presenter.
        if(presenter == null){
            presenter = new P2PChatPresenter(this);
        }
        return presenter;
    }

    /**
     * 按渠道设置标题栏样式
     */
    @Override
    protected void applyThemeForChannel() {
        super.applyThemeForChannel();
        // Two xcode values get their own title colors. Both re-add the more icon, except in
        // conversation "1". Any other xcode keeps the base styling only.
        if (TextUtils.equals(presenter.getXCode(), "yeyue")) {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.white_normal));
            setTitleTextColor(getResources().getColor(R.color.title_color));

            if (!TextUtils.equals(presenter.getChatUserId(), "1")) {
                setRightPic(R.mipmap.icon_user_detail_more, clickListener);
            }
        } else if (TextUtils.equals(presenter.getXCode(), "fjxyjy")) {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.mainColor));
            setTitleTextColor(getResources().getColor(R.color.white_normal));

            if (!TextUtils.equals(presenter.getChatUserId(), "1")) {
                setRightPic(R.mipmap.icon_user_detail_more, clickListener);
            }
        }
    }

}
