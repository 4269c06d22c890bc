/*
 * Runs one voice call between the current user and a remote user as a full-screen dialog. It
 * builds caller or callee screens from a VoiceDialog, sends call signalling through the shared
 * static CallDialogPresenter, and joins or leaves an Agora channel through AgoraManager. Server
 * changes arrive via updateDialog, onCallAccepted, onDialogAccepted and onClose, which set the
 * action on the held VoiceDialog and feed refreshState; that either shows the connected layout or
 * hangs up. Engine results come into onEvent as integer status codes. Hang-ups go through
 * startPolling, which runs the one-time teardown in promptNetSettings on the main thread, and that
 * teardown opens an evaluation screen if the call had connected.
 */
package com.tordavel.app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.CoreActivity;
import com.app.callback.ActivityResultListener;
import com.app.controller.AppController;
import com.app.controller.BaseController;
import com.app.controller.DataCallback;
import com.app.dialog.BaseDialog;
import com.app.executor.ExecutorManager;
import com.app.listener.DialogClickListener;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.SystemGuide;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.sensor.AppPowerManager;
import com.app.util.MLog;
import com.app.util.SPManager;
import com.app.util.Util;
import com.app.xagora.AgoraEventListener;
import com.app.xagora.AgoraManager;
import com.app.xagora.ChannelConfig;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tordavel.app.R;
import com.tordavel.app.activity.AnchorEvaluateActivity;
import com.tordavel.app.activity.UserEvaluateActivity;
import com.tordavel.app.adapter.AlbumPreviewAdapter;
import com.tordavel.app.app.AppConstants;
import com.tordavel.app.presenter.CallDialogPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DensityUtil;
import com.tordavel.app.util.SpacingItemDecoration;
import com.tordavel.app.util.TimeFormatUtil;
import com.tordavel.app.view.VoiceDialogManageView;
import com.tordavel.app.widget.controller.FullScreenController;
import com.tordavel.app.widget.videoview.FullScreenIjkVideoView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 通话对话框
 */
public class VoiceChatDialog extends BaseDialog implements ActivityResultListener, AgoraEventListener, VoiceDialogManageView, EasyPermissions.PermissionCallbacks {

	/**
	 * Set in setupCallUi by comparing the sender id with the current user's id; it picks cancel
	 * over reject in stopPolling and gates the timeout toast in refreshState.
	 */
	private boolean isCaller = false;//是否主叫
	/**
	 * Set just before endCall so that the remote-offline event (status 4) that follows our own
	 * hang-up neither shows the "user left" toast nor ends the call a second time.
	 */
	private boolean closedByUser = false;//是否我方主动关闭对话框
	/**
	 * True once the remote side joins (status 3) or joinChannel finds the channel already joined;
	 * it selects which duration text showDuration writes, enables the speaker and mute buttons,
	 * and triggers evaluation after hang-up.
	 */
	private boolean connected = false;//是否已经连接
	
	private View contentView;
	private RelativeLayout rootLayout;
	private RecyclerView giftList;
	private LinearLayout giftParent;
	private TextView pornTipText;
	private ImageView userBg;
    private View closeButton;
	private TextView stateText;
	private TextView durationText;
	private TextView nicknameText;
    private ImageView waitAvatar;
	private TextView waitNickname;//呼叫状态下显示呼叫用户昵称
	private TextView waitDurationText;//显示等待接听的时长
	private TextView diamondsText;
	private ImageView narrowButton;
	private TextView inviteText;
	private TextView topStateText;
	
	private View speakerButton;
	private View muteButton;
	private View answerButton;
	private View callLayout;
	private View functionLayout;
	private GiftDialog giftDialog;
	
	private CallWindowListener callListener;
	private AlbumPreviewAdapter albumAdapter;
	private VoiceDialog voiceDialog;
	
	/**
	 * Static, so it is shared by every instance; getNetInfo creates it or rebinds it to the newest
	 * dialog, and the constructor dereferences it, so it must already be set when construction
	 * reaches that point.
	 */
	public static CallDialogPresenter voiceController;
	
	private ImageLoader imageLoader;
	private SVGAImageView avatarSvga;
	private SVGAImageView tipSvga;
	private FullScreenIjkVideoView videoView;
	private SVGAParser svgaParser;
	private User remoteUser;

	public VoiceChatDialog(CoreActivity activity, VoiceDialog dialog) {
		this(activity, R.style.base_dialog, dialog);
	}

	/**
	 * Host activity, used for permission requests, routing the settings-screen result back here,
	 * the isFinishing check before dismiss, and the foreground check in onResumeCheck.
	 */
	public CoreActivity activity3;
	public VoiceChatDialog(CoreActivity activity, int themeResId, VoiceDialog dialog) {
		super(activity, themeResId);
		contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_call_dialog, null);
		setContentView(contentView);

		Window dialogWindow = getWindow();

		// Stretching the window to MATCH_PARENT in both directions makes the call screen cover the
		// whole display.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);

		// With cancel disabled, neither back presses nor outside touches dismiss the dialog;
		// closing is left to the buttons and the hang-up code.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		//保持常亮
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		voiceDialog = dialog;
		activity3 = activity;
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		giftParent = findViewById(R.id.ll_gift_parent);
		answerButton = findViewById(R.id.tv_answer);
		stateText = (TextView) findViewById(R.id.tv_call_state);
		closeButton = findViewById(R.id.iv_dialog_close);
		closeButton.setOnClickListener(clickListener);
		
		waitAvatar = findViewById(R.id.iv_wait_avatar);
		waitNickname = (TextView) findViewById(R.id.tv_wait_nickname);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		userBg = findViewById(R.id.iv_user_bg);
		diamondsText = findViewById(R.id.tv_diamonds_minute);
		inviteText = findViewById(R.id.tv_invite_you_make_voice_call);
		pornTipText = findViewById(R.id.tv_not_appear_pornography);
		narrowButton = findViewById(R.id.iv_dialog_narrow);
		narrowButton.setOnClickListener(clickListener);
		
		callLayout = findViewById(R.id.rl_call);
		functionLayout = findViewById(R.id.ll_function);

		ImageView iv_gift = findViewById(R.id.iv_gift);
		// Needs voiceController to be non-null here; users whose user_type is 1 get a different
		// icon on the gift button.
		if(voiceController.getCurrentUser().getUser_type() == 1){
			iv_gift.setImageResource(R.mipmap.icon_seek_reward);
		}
		iv_gift.setOnClickListener(clickListener);
				
		// The three-column grid shows the remote user's album preview; the adapter is attached in
		// setupCallUi only when albums exist.
		giftList = findViewById(R.id.recyclerView);
		giftList.setItemAnimator(null);
		giftList.setHasFixedSize(true);
		giftList.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
		giftList.addItemDecoration(new SpacingItemDecoration(Util.dip2px(12), 0, 1));

		durationText = findViewById(R.id.tv_duration);
		// Both timers start at "00:00" and are overwritten by showDuration as ticks arrive.
		durationText.setText(activity.getString(R.string.duration,"00:00"));
		waitDurationText = findViewById(R.id.tv_wait_duration);
		waitDurationText.setText(activity.getString(R.string.wait_duration,"00:00"));
		
		findViewById(R.id.tv_refuse).setOnClickListener(clickListener);
		findViewById(R.id.tv_hang_up).setOnClickListener(clickListener);
		answerButton.setOnClickListener(clickListener);
		
		speakerButton = findViewById(R.id.iv_speaker);
		speakerButton.setOnClickListener(clickListener);
		
		muteButton = findViewById(R.id.iv_mute);
		muteButton.setOnClickListener(clickListener);

        avatarSvga = findViewById(R.id.svga_avatar);
	    tipSvga = findViewById(R.id.svga_tip);

        // Hardware volume keys now adjust the voice-call stream rather than media volume while
        // this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// Registers this dialog as the engine listener, so every engine status reaches onEvent.
		AgoraManager.getInstance().start(AppConstants.appId, this);//初始化声网引擎

		setupCallUi();
		// Gives the presenter this call's timeout and id after the UI is built; setupCallUi may
		// already have started the ringtone or the connected flow.
		voiceController.setTimeoutSeconds(voiceDialog.getTimeout());
		voiceController.setCallId(voiceDialog.getId());
	}

	/**
	 * onHangUpCallback fires from the teardown; onNarrow fires from the narrow button, after which
	 * the dialog is dismissed without teardown, so the channel stays joined.
	 */
	public interface CallWindowListener {
		void onHangUpCallback();
		void onNarrow(VoiceDialog voiceDialog);
	}

    /**
     * 根据状态 ，修改ui
     */
	private boolean skipEarpieceTip=true;
	/**
	 * Chooses which side is remote (the receiver for the caller, the sender for the callee), lays
	 * out buttons for that role, then either shows the connected state or starts ringing, and
	 * finally loads avatar, nickname and albums. It also runs again from refreshState when the
	 * action is "call".
	 */
	private void setupCallUi() {
		MLog.r("call()");
		//根据主叫 和被叫 设置view
		remoteUser = voiceDialog.getReceiver();
		// TextUtils.equals treats two nulls as equal and a null against a value as unequal, so a
		// missing id does not throw here.
		isCaller = TextUtils.equals(voiceDialog.getSender().getId(), voiceController.getCurrentUser().getId());
		MLog.i("devlog","isCall:"+isCaller);
		if (!isCaller) {
			findViewById(R.id.tv_refuse).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_answer).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_hang_up).setVisibility(View.INVISIBLE);
			remoteUser = voiceDialog.getSender();
			stateText.setText(R.string.invite_voice_call);

			// Only a remote sender with sex 0 gets the video preview or the per-minute price; any
			// other value leaves both hidden.
			if(remoteUser.getSex() == 0) {
				// A cover video is played only when one exists and the call is not already
				// accepted; otherwise the diamonds-per-minute price is shown instead.
				if (!TextUtils.isEmpty(remoteUser.getCover_video_url()) && !TextUtils.equals(voiceDialog.getAction(), "accept")) {
					MLog.r("devlog","1 播放视频 url:"+remoteUser.getCover_video_url());
					userBg.setVisibility(View.GONE);
					rootLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
					giftList.setVisibility(View.INVISIBLE);
					pornTipText.setVisibility(View.INVISIBLE);
					stateText.setVisibility(View.INVISIBLE);
					avatarSvga.setVisibility(View.INVISIBLE);
					nicknameText.setVisibility(View.INVISIBLE);
					waitAvatar.setVisibility(View.VISIBLE);
					waitNickname.setVisibility(View.VISIBLE);
					inviteText.setVisibility(View.VISIBLE);
					// The waiting-time counter appears only when the server flags it.
					if(voiceDialog.isIs_show_wait_time()) {
						waitDurationText.setVisibility(View.VISIBLE);
					}

					// Builds a looping, locked, full-screen player inside the content view, shows
					// the cover image as its thumbnail, and mutes it after start so the preview
					// plays silently.
					videoView = new FullScreenIjkVideoView(getContext());
					PlayerConfig playerConfig = new PlayerConfig.Builder()
							.setLooping()
							.setHideActionBar(false)
							.build();
					videoView.setPlayerConfig(playerConfig);
					FullScreenController controller = new FullScreenController(getContext());
					controller.setSingleTapUp(false);
					videoView.setVideoController(controller);
					videoView.setRootView((ViewGroup) contentView);
					videoView.setLock(true);
					imageLoader.displayImage(remoteUser.getCover_video_image_url(), controller.getThumb(),R.mipmap.bg_user_detail);
					videoView.setUrl(remoteUser.getCover_video_url());
					videoView.setScreenScale(5);
					videoView.start();
					videoView.setMute(true);
				}else{
					MLog.i("devlog","该用户没有上传视频");
					//输出钻石分钟数
                    diamondsText.setVisibility(View.VISIBLE);
                    diamondsText.setText(getContext().getString(R.string.diamonds_minute, voiceDialog.getDialog_price_diamond_per_minute()));
				}
			}
		} else {
			stateText.setText(R.string.wait_other_party_accept);
			stateText.setVisibility(View.VISIBLE);
			inviteText.setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_refuse).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_answer).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_hang_up).setVisibility(View.VISIBLE);
            waitAvatar.setVisibility(View.INVISIBLE);
            waitNickname.setVisibility(View.INVISIBLE);

            avatarSvga.setVisibility(View.VISIBLE);
            nicknameText.setVisibility(View.VISIBLE);
		}
		// An already-accepted VoiceDialog goes straight to the connected layout with no ringtone;
		// otherwise the ringtone plays until showConnected or dismiss stops it.
		if (voiceDialog.isAccept()) {
			showConnected();
		} else {
			voiceController.playRingtone();
		}
		
		// With no remote user, the presenter gets no other-user id and the avatar, nickname and
		// album views stay untouched.
		if (remoteUser != null) {
			voiceController.setOtherUserId(remoteUser.getId());

			svgaParser = new SVGAParser(getContext());
			// The parse result lands in svgaCallback, which places the avatar bitmap into the
			// animation.
			svgaParser.parse("dialog_avatar_bg.svga", svgaCallback);

			// The wait avatar falls back to a sex-based default, but the background image is
			// loaded only for a non-empty URL, so an empty URL leaves the existing background in
			// place.
			imageLoader.displayImage(remoteUser.getAvatar_url(), waitAvatar, AppUiUtils.getDefaultAvatarResource(remoteUser.getSex()));
			if(!TextUtils.isEmpty(remoteUser.getAvatar_url())){
				imageLoader.displayImage(remoteUser.getAvatar_url(), userBg);
			}
			nicknameText.setText(remoteUser.getNickname());
			waitNickname.setText(remoteUser.getNickname());
			if (remoteUser.getAlbums() != null && remoteUser.getAlbums().size() > 0) {
				albumAdapter = new AlbumPreviewAdapter(getContext(), remoteUser.getAlbums());
				giftList.setAdapter(albumAdapter);
			}
		}

	}

    /**
     * 主动挂断
     */
	public void stopPolling() {
		// Our own hang-up: once joined to the channel the call is ended on the server and marked
		// as closed by us; before that, the caller cancels and the callee rejects. The local
		// teardown follows either way, without waiting for a server reply.
		if (AgoraManager.getInstance().isChannelJoined()) {//本地已加入频道
			closedByUser = true;
			voiceController.endCall(voiceDialog.getId(), false);
		} else {
			if (isCaller) {//主叫取消
				voiceController.cancelCall(voiceDialog.getId());
			} else {
				voiceController.respondToCall(voiceDialog.getId(), "reject");
			}
		}
		//挂断
		startPolling();
	}


	/**
	 * 在主线程执行挂断
	 */
	public  synchronized void startPolling() {
	    // Teardown touches views, so it runs directly on the main thread or is posted to the main
	    // executor when called from another thread.
	    if (Looper.myLooper() == Looper.getMainLooper()) {
            promptNetSettings();
        }else{
            ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    promptNetSettings();
                }
            });
        }
	}

	/**
	 * One-shot guard; this class never sets it back to false, so repeat teardowns and any later
	 * joinChannel call do nothing.
	 */
	public boolean isHungUp=false;
	/**
	 * Teardown order: leave the channel (stopping the presenter timer), dismiss if still shown,
	 * stop power listening, release the presenter, report the call log, play the close sound,
	 * release the preview video, close the gift dialog and mute popup, notify the listener, then
	 * open evaluation if connected.
	 */
	public void promptNetSettings() {
		MLog.i("devlog","hangup");
		if(isHungUp){
			return;
		}
		isHungUp=true;
		MLog.r("hangUp");
		leaveChannel();
		// Dismisses only while the dialog is shown and its host activity is alive and not
		// finishing.
		if (isShowing() && activity3 != null && !activity3.isFinishing()) {dismiss();  }
		AppPowerManager.getInstance().stopListening();
		voiceController.release();
		voiceController.reportCallLog(voiceDialog.getId(),voiceDialog.getUser().getId(),voiceDialog.getChannel_no());
		voiceController.playCloseSound();
		if(videoView !=null){
			if (videoView.isPlaying()) {videoView.pause();}
			videoView.release();
		}
		//销毁礼物弹窗
		if(giftDialog !=null && giftDialog.isShowing()){
			giftDialog.dismiss();
		}
		if (muteTipPopup != null && muteTipPopup.isShowing()) {muteTipPopup.dismiss();}
        if (callListener != null) { callListener.onHangUpCallback();}
		MLog.i("devlog","hangUp hasConnected:" +connected);
		// The evaluation screen depends on the current user: sex 0 opens UserEvaluateActivity,
		// anything else opens AnchorEvaluateActivity, both given the call id.
		if(connected){
			//已经连通，触发评价
			if(voiceController.getCurrentUser().getSex() == 0){
				launchActivityWithParam(UserEvaluateActivity.class, voiceDialog.getId());
			}else{
				launchActivityWithParam(AnchorEvaluateActivity.class, voiceDialog.getId());
			}
		}
		// Cleared last so the evaluation check above still sees the connected state.
		connected = false;
	}

	public synchronized void updateDialog(VoiceDialog dialog) {
		// Updates for a different call id, or carrying the same action, are ignored. An incoming
		// "call" action is also dropped, so a repeated invite cannot rebuild the UI here. The very
		// object shown here, already changed by another screen (the invitation bar, the grab list),
		// is always taken.
		if (voiceDialog != null && voiceDialog.getId().equals(dialog.getId())) {
			if (voiceDialog == dialog || !TextUtils.equals(voiceDialog.getAction(), dialog.getAction())) {
				// The isCall filter applies even when the exact same object is passed, so an
				// object whose action has become "call" is not re-rendered from here.
				if (!dialog.isCall()) {
					voiceDialog = dialog;
					refreshState();
				}
			}
		}
	}

	/**
	 * Renders the guide text into the tip animation and hides it after the guide's duration in
	 * seconds. For example, a duration of 3 posts hideTipRunnable after 3000 ms.
	 */
	public void showSystemGuide(SystemGuide systemGuide) {
		MLog.i("devlog","VoiceChatDialog systemGuide");
		// The view is made visible before parsing finishes; if parsing fails, onError does nothing
		// and the view stays visible with no animation.
		tipSvga.setVisibility(View.VISIBLE);
		SVGAParser svgaParser = new SVGAParser(getContext());
		svgaParser.parse("calling_user_gift_tip.svga", new SVGAParser.ParseCompletion() {
			@Override
			public void onComplete(SVGAVideoEntity videoItem) {
				SVGADynamicEntity dynamicItem = new SVGADynamicEntity();
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(getContext().getResources().getColor(R.color.white_normal));
				textPaint.setTextSize(getContext().getResources().getDimension(R.dimen.fifteen_text_size));
				// The text is centered in a 500dp-wide layout, white, at the fifteen text size,
				// and then bound to the animation slot "img_501".
				StaticLayout layout = new StaticLayout(systemGuide.getContent(), textPaint, DensityUtil.dp2px(500), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
				dynamicItem.setDynamicText(layout, "img_501");
				SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
				tipSvga.setImageDrawable(drawable);
				tipSvga.startAnimation();
				tipSvga.postDelayed(hideTipRunnable,systemGuide.getDuration() *1000);
			}
			@Override
			public void onError() {}
		});
	}

	/**
	 * Stops the tip animation and removes its view from layout; posted on tipSvga by
	 * showSystemGuide.
	 */
	private Runnable hideTipRunnable = new Runnable() {
		@Override
		public void run() {
			tipSvga.stopAnimation();
			tipSvga.setVisibility(View.GONE);
		}
	};

	/**
	 * 对方接受通话请求
	 * @param callDialog
	 */
	@Override
	public synchronized void onCallAccepted(VoiceDialog callDialog) {
		voiceDialog.setAction("accept");
		voiceDialog.setChannel_no(callDialog.getChannel_no());
		voiceDialog.setToken(callDialog.getToken());
		refreshState();
	}

	@Override
	public synchronized void onClose() {
		MLog.i("devlog","close");
		voiceDialog.setAction("close");
		refreshState();
	}

	@Override
	public void onDialogAccepted(VoiceDialog callDialog) {
		waitDurationText.setVisibility(View.INVISIBLE);
		voiceDialog.setAction(callDialog.getAction());
		voiceDialog.setChannel_no(callDialog.getChannel_no());
		voiceDialog.setToken(callDialog.getToken());
		voiceDialog.swapUserInfo();

		if (videoView != null) {
			if (videoView.isPlaying()) {videoView.pause();}
			videoView.release();
			videoView.setVisibility(View.INVISIBLE);
			rootLayout.setBackgroundResource(R.drawable.shape_call_bg);
			giftList.setVisibility(View.VISIBLE);
			pornTipText.setVisibility(View.VISIBLE);
			userBg.setVisibility(View.VISIBLE);
		}
		refreshState();
	}


	@Override
	public void onReportFailed() {
		MLog.r("joinChannelFail:"+voiceDialog.getChannel_no());
		showToast(R.string.call_join_channel_fail);
		onClose();
	}
	/**
	 * 根据通话状态刷新dialog
	 */
	private synchronized void refreshState() {
		MLog.r("devlog","changeState action:" + voiceDialog.getAction());
		if (voiceDialog.isAccept()) {//对方接受请求
			showConnected();
		} else if (voiceDialog.isClose()) {//关闭
			voiceController.setLastCloseCallId(voiceDialog.getId());
			startPolling();//挂断
		} else if (voiceDialog.isCancel()) {//取消
			showToast(voiceDialog.getDescription());
			startPolling();//挂断
		} else if (TextUtils.equals(voiceDialog.getAction(), "reject")) {//拒绝
			showToast(voiceDialog.getDescription());
			startPolling();//挂断
		} else if (voiceDialog.isCall()) {
			setupCallUi();
		}else if(TextUtils.equals(voiceDialog.getAction(),"timeout")){//超时
			if(isCaller){
				showToast(R.string.call_timeout);
			}
			startPolling();//挂断
		}
	}

	/**
	 * 显示连接状态
	 */
	private synchronized void showConnected() {
		MLog.i("connectioning方法");
		voiceController.stopSound();//停止响铃
		waitAvatar.setVisibility(View.GONE);
		waitNickname.setVisibility(View.GONE);
		answerButton.setVisibility(View.GONE);
		waitDurationText.setVisibility(View.INVISIBLE);
		stateText.setVisibility(View.GONE);
		callLayout.setVisibility(View.INVISIBLE);
		diamondsText.setVisibility(View.INVISIBLE);
        inviteText.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		functionLayout.setVisibility(View.VISIBLE);
		durationText.setVisibility(View.VISIBLE);
		nicknameText.setVisibility(View.VISIBLE);
        avatarSvga.setVisibility(View.VISIBLE);
		// topStateText is looked up only here, so before this point showState only logs.
		topStateText = findViewById(R.id.tv_top_state);
		topStateText.setVisibility(View.VISIBLE);
		if(videoView != null){
			videoView.release();
			videoView.setVisibility(View.INVISIBLE);
			rootLayout.setBackgroundResource(R.drawable.shape_call_bg);
			giftList.setVisibility(View.VISIBLE);
			pornTipText.setVisibility(View.VISIBLE);
			userBg.setVisibility(View.VISIBLE);
		}
		if (AgoraManager.getInstance().isChannelJoined()) {
	        joinChannel();
		} else {
			showStateRes(R.string.call_network_check);
			//拨测网络
			AgoraManager.getInstance().startLastmileTest();
		}
	}

	/**
     * 我方接受通话
     */
    public void acceptCall(boolean shouldRetry) {
    	if (EasyPermissions.hasPermissions(getContext(), "android.permission.RECORD_AUDIO")) {
    		MLog.r("已有权根，访问服务器接听");
			voiceController.respondToCall(voiceDialog.getId(), "accept");

		} else {
			MLog.r("申请权限");

			String retStr ="";
			if (shouldRetry) {
				retStr =getContext().getString(R.string.rationale_audio);
			}
			// The stored denial flag together with a false rationale result marks the case where
			// the system dialog would not appear again.
			if (SPManager.getInstance().getBoolean("call_permission_denied", false)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(activity3, "android.permission.RECORD_AUDIO")) {
				showAlert(R.string.reminder, R.string.open_permission, R.string.confirm, R.string.cancel, new DialogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
						if (which == 0) {
							pollNetwork(R.string.open_permission_tip, 5);
							Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
							Uri uri = Uri.fromParts("package", activity3.getPackageName(), null);
							intent.setData(uri);
							// Registers this dialog as the activity-result listener, so returning
							// from settings reaches onActivityResult with code 122.
							activity3.setActivityResult(VoiceChatDialog.this);
							activity3.startActivityForResult(intent, 122);
						} else {
							startPolling();
						}
					}
				});
			} else {
				EasyPermissions.a = this;
				EasyPermissions.requestPermissions(activity3, retStr, 122, new String[] { "android.permission.RECORD_AUDIO" });
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards to EasyPermissions, which calls back onPermissionsGranted or
		// onPermissionsDenied on this object.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		MLog.r("得到权限，访问服务器接听");
		showLoadingRes(R.string.get_voice_dialog_wait);
		voiceController.respondToCall(voiceDialog.getId(), "accept");
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		MLog.r("申请权限被拒");
		// Persisting the denial sends the next acceptCall to the settings alert once the rationale
		// is no longer shown.
		SPManager.getInstance().putBoolean("call_permission_denied", true);
		showAlert(R.string.reminder, R.string.audio_permission_denied, R.string.have_try, R.string.cancel, new DialogClickListener() {
          	@Override
			public void onClick(DialogInterface dialog, int which){
        		dialog.dismiss();
				if (which == 0) {
					// Retries without rationale text, re-running the permission checks.
					acceptCall(false);
				} else {
					startPolling();
				}
             }
        });
	}

	@Override
	public void showDuration(int elapsedSeconds) {
		String durationStr = TimeFormatUtil.formatDuration(elapsedSeconds);
		if (connected) {
			if (voiceController.isReportEnabled()) {
				durationText.setText(getContext().getString(R.string.duration, durationStr));
			}
		} else {
			//未连接，显示等待时间
			waitDurationText.setText(getContext().getString(R.string.wait_duration,durationStr));
		}
	}

	public LinearLayout getGiftParent() {
		return giftParent;
	}
	
	/**
	 * 加入声网频道，传入频道号、uid、token
	 */
	public void joinChannel() {
		MLog.r("joinChannel:"+voiceDialog.getChannel_no());
		if(isHungUp){return;}
		//判断是否已加入频道
		if (AgoraManager.getInstance().isChannelJoined()) {
			muteButton.setSelected(AgoraManager.getInstance().isLocalAudioMuted());
			speakerButton.setSelected(AgoraManager.getInstance().isSpeakerOn());
			if (AgoraManager.getInstance().isLocalAudioMuted()) {
				// The popup's position needs the button's on-screen location, which is valid only
				// after layout, so the tip waits for the next global layout.
				muteButton.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			}
			if (!AgoraManager.getInstance().isJoined()) {
				showStateRes(R.string.wait_other_join_dialog);
			}
			connected = true;
			MLog.r("already connected:"+voiceDialog.getChannel_no());
		} else {
			connected = false;

			//加入与频道相关的参数
			ChannelConfig channelConfig = new ChannelConfig();
			channelConfig.channelName = voiceDialog.getChannel_no();
			// Integer.valueOf throws NumberFormatException if the user id is not a decimal integer
			// within int range.
			channelConfig.uid = Integer.valueOf(AppController.getUserApi().getCurrentUser().getId());
			channelConfig.token = voiceDialog.getToken();
			AgoraManager.getInstance().joinChannel(channelConfig);
		}
	}
	/**
	 * 设置扬声器状态
	 */
	public void setSpeakerOn(boolean isOn) {//设置扬声器开关状态
		AgoraManager.getInstance().setSpeakerphone(isOn);
	}

	/**
	 * 麦克风静音 && 取消静音
	 * @param mute
	 */
	public void setMuted(boolean mute) {
		AgoraManager.getInstance().muteLocalAudio(mute);
	}

	/**
	 * 离开频道
	 */
	public void leaveChannel() {
		MLog.r("leaveChannel");
		// The presenter timer is stopped before leaving, so no duration ticks arrive after the
		// channel is gone.
		voiceController.stopTimer();
		AgoraManager.getInstance().leaveChannel();
	}

	public void setCallListener(CallWindowListener callListener) {
		this.callListener = callListener;
	}
	
	private void showToastById(int id) {
		showToast(id);
	}
	
	/**
	 * The text goes to the top state line if visible, else to the invite line if that is visible,
	 * else it is dropped; before showConnected it is only logged.
	 */
	private void showState(String state) {
		if (topStateText == null) {
			MLog.i(state);
		} else {
			if (topStateText.getVisibility() == View.VISIBLE) {
				topStateText.setText(state);
			} else if (inviteText.getVisibility() == View.VISIBLE) {
				inviteText.setText(state);
			}
		}
	}
	
	private void showStateRes(int id) {
		showState(getContext().getResources().getString(id));
	}

	@Override
	public void onEvent(int status, int uid, String reason) {//声网返回结果处理
		MLog.i("agora:","status:" + status +" uid:" + uid +" reason:" + reason);
		switch (status) {
		case -1:
			final String error = "错误:" + status +" reason:" + reason +" uid:" + uid;
            if (MLog.debug) {
            	showToast(error);
            }
			MLog.r(error);
			break;
		case 1:
			MLog.r("我加入中");

			showStateRes(R.string.call_connecting);
			break;

		case 2://加入成功后，上报频道
			MLog.r("我已加入");

			// A close that arrived while joining is honoured by leaving right away instead of
			// reporting presence.
			if(voiceDialog.isClose() ){
				leaveChannel();
			}else {
				voiceController.reportCallIn(voiceDialog.getId(),"",voiceDialog.getChannel_no());
				showStateRes(R.string.wait_other_join_dialog);
			}
			break;

		case 3:
			MLog.r("对方加入");
			connected = true;
			voiceController.stopSound();
			voiceController.reportCallIn(voiceDialog.getId(), String.valueOf(uid), voiceDialog.getChannel_no());
			voiceController.startTimer(voiceDialog.getId());
			// Enabling reporting is what lets showDuration start writing the call duration.
			voiceController.setReportEnabled(true);
			break;

		case 4:
			MLog.r("对方离线");
			voiceController.reportCallLeave(voiceDialog.getId(), uid + "", voiceDialog.getChannel_no());
			if (!closedByUser) {
				showToast(R.string.call_user_leave);
				// The second endCall argument is true only when the reason string is "1".
				voiceController.endCall(voiceDialog.getId(), reason.equals("1"));
				onClose();
			}
			break;
			
		case 5:
			MLog.r("对方静音");
			showStateRes(R.string.remote_audio_mute);
			break;
			
		case 6:
			MLog.r("对方静音取消");
			break;

		case 7:
			showToastById(R.string.audio_router_headset);
			break;

		case 8:
			if (skipEarpieceTip) {
				skipEarpieceTip = false;
				// Returning here has the same effect as break, since nothing follows the switch.
				return;
			}
			showToastById(R.string.audio_router_earpiece);
			break;
			
		case 9:
			MLog.r("打开免提");
			showToastById(R.string.audio_router_speakerphone);
			break;
			
		case 10:
			break;
			
		case 11:
			break;
			
		case 12:
			MLog.r("已连");
			showStateRes(R.string.call_connected);
			break;
			
		case 13:
			MLog.r("重连");
			showStateRes(R.string.call_reconnecting);
			break;
			
		case 14:
			MLog.r("连接失败");
			showToast(R.string.call_connect_fail);
			startPolling();
			break;
			
		case 15:
			MLog.r("操作失败");

			showToast(R.string.call_operate_fail);
			break;
			
		case 16:

			
			showStateRes(R.string.call_quality_good);
			break;
			
		case 17:

			
			showStateRes(R.string.call_quality_bad);
			break;
			
		case 18:

			
			showStateRes(R.string.call_quality_down);
			break;
			
		case 19:

			
			showStateRes(R.string.call_quality_unknow);
			break;
			
		case 20:

			
			showStateRes(R.string.call_voice_begin);
			
			MLog.r("听到声音");
			
			break;
			
		case 25:
			//测试网络正常，加入频道
			MLog.r("测试网络质量良好:"+reason);
			joinChannel();
			break;
			
		case 26:

			
			showStateRes(R.string.local_quality_bad);
			break;
			
		case 27:

			
			showStateRes(R.string.remote_quality_bad);
			break;
			
		case 28:
			//静音 检测
			if (TextUtils.equals(reason, "1")) {
				showMuteTip();
			} else {
				if (muteTipPopup != null && muteTipPopup.isShowing()) {
					muteTipPopup.dismiss();
				}
			}
			break;
			
		case 29:
			MLog.r("警告:"+status + " reason:" + reason +" uid:" + uid);
			break;
			
		case 30:
			MLog.r("加入频道警告:" + reason);
			
			showStateRes(R.string.call_join_channel_warn);
			break;
			
		case 31:
			MLog.r("3次加入频道都失败了");
			
			showStateRes(R.string.call_i_join_channel_fail);
			startPolling();
			break;
			
		case 32:
			MLog.r("测试网络质量差:" + reason);
			
			// A poor test result still proceeds to join, with a warning shown first.
			pollNetwork(R.string.call_network_quality_bad, 5);
			showStateRes(R.string.call_network_quality_bad);
			
			//直接加入
			joinChannel();
			break;
			
		default:
			break;
		}
	}

	private int[] popupLocation;
	private int popupHeight, popupWidth;
	private PopupWindow muteTipPopup;
	
	/**
	 * Builds the popup once and caches the button's on-screen location and the measured tip size,
	 * then places the tip above the mute button. For example, at 3x density with x=400, width 200,
	 * y=1800 and height 120, it shows at x=400-100+51=351 and y=1800-120-114=1566.
	 */
	private void showMuteTip() {
		if (muteTipPopup == null) {
			muteTipPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			View tipView = LayoutInflater.from(getContext()).inflate(R.layout.layout_mute_tip, null);
			muteTipPopup.setContentView(tipView);
			popupLocation = new int[2];
			
			muteButton.getLocationOnScreen(popupLocation);
			
			// measure(0, 0) passes UNSPECIFIED specs, so the tip reports its wrap-content size
			// before it is ever shown.
			tipView.measure(0, 0);
			this.popupHeight = tipView.getMeasuredHeight();
			this.popupWidth = tipView.getMeasuredWidth();
		}
		
		MLog.i("devlog","location[1]:"+popupLocation[1] +" popupHeight:"+popupHeight);
		// Gravity 0 is NO_GRAVITY, so the x and y values are absolute screen coordinates.
		muteTipPopup.showAtLocation(muteButton, 0,
				popupLocation[0] - popupWidth / 2 + DensityUtil.dp2px(17),
				popupLocation[1] - popupHeight - DensityUtil.dp2px(38));
	}
	
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Removing itself first makes this listener fire once per registration.
			muteButton.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			showMuteTip();
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clicks that come too fast after the previous one only show a toast and run no
			// action.
			if (com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()) {
				showToast(R.string.operate_too_fast);
			} else {
				if (view.getId() == R.id.tv_hang_up) {//主动挂断
					MLog.r("点了挂机按钮");
					// Hang-up goes through stopPolling, which chooses end, cancel or reject by
					// channel state and role.
					stopPolling();
				} else if (view.getId() == R.id.tv_refuse) {//拒接
					MLog.r("点了拒接按钮");
					voiceController.respondToCall(voiceDialog.getId(), "reject");
					startPolling();
				}else if (view.getId() == R.id.tv_answer) {//接受
					MLog.r("点了接听按钮");
					acceptCall(true);
				} else if (view.getId() == R.id.iv_dialog_close) {//已经联通 主动断线
					//挂断
					MLog.r("点了半闭按钮");
					// Same as the joined branch of stopPolling: mark our close, end the call on
					// the server, then tear down.
					closedByUser = true;
					voiceController.endCall(voiceDialog.getId(), false);
					startPolling();
				} else if (view.getId() == R.id.iv_speaker) {//扬声器开关
					// Speaker and mute work only once connected; the button's selected state is
					// the value passed to the engine.
					if (!connected) {
						showToast(R.string.connection_only_operable);
						return;
					}
					if(speakerButton.isSelected()){
						speakerButton.setSelected(false);
					}else{
						speakerButton.setSelected(true);
					}
					MLog.i("devlog","传入的值:"+speakerButton.isSelected());
					setSpeakerOn(speakerButton.isSelected());
				} else if (view.getId() == R.id.iv_mute) {//静音
					if (!connected) {
						showToast(R.string.connection_only_operable);
						return;
					}
					if(muteButton.isSelected()){
						muteButton.setSelected(false);
					}else{
						muteButton.setSelected(true);
					}
					MLog.i("devlog","是否静音:"+muteButton.isSelected());
					setMuted(muteButton.isSelected());
				} else if (view.getId() == R.id.iv_gift) {//礼物
					// The gift dialog is kept in a field so the teardown can dismiss it.
					giftDialog = new GiftDialog(getContext(), remoteUser.getId(), 1);
					giftDialog.show();
				} else if (view.getId() == R.id.iv_dialog_narrow) {//收起
					//收起按钮
					MLog.r("点了收起按钮，切换成小窗");

					// Shrinking to a small window is allowed only once joined; dismiss skips
					// teardown, so the channel stays up for the listener's window.
					if (AgoraManager.getInstance().isChannelJoined()) {
						if (callListener != null) { callListener.onNarrow(voiceDialog);}
						dismiss();
					}
				}
			}
		}
	};

	/**
	 * Runs after the avatar frame animation is parsed: it loads the remote avatar bitmap, falls
	 * back to the sex-based default when the load yields null, and binds it to the slot "img_338"
	 * before animating.
	 */
	private SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
			// Returns early when the remote user is null, so no avatar load starts.
			if(remoteUser == null){
                return;
            }
			MLog.i("devlog","onComplete user:"+remoteUser +" url:"+remoteUser.getAvatar_url());
            imageLoader.loadBitmap(remoteUser.getAvatar_url(), new DataCallback() {
                @Override
                public void dataCallback(Object data) {
					onAvatarLoaded((Bitmap) data);
                }

                public void onAvatarLoaded(Bitmap bitmap) {
					MLog.i("devlog","用户头像：ParseCompletion"+bitmap);
                    if(bitmap == null){
						bitmap = BitmapFactory.decodeResource(getContext().getResources(), AppUiUtils.getDefaultAvatarResource(remoteUser.getSex()));
					}
                    SVGADynamicEntity dynamicItem = new SVGADynamicEntity();
                    dynamicItem.setDynamicImage(bitmap, "img_338");
                    SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem);
                    avatarSvga.setImageDrawable(drawable);
                    avatarSvga.startAnimation();
                }
            });
        }

        @Override
        public void onError() {
			MLog.i("devlog","播放错误");
        }
    };

	@Override
	public BasePresenter getNetInfo() {
		if(voiceController == null){
			voiceController = new CallDialogPresenter(this);
		}else{
			voiceController.setView(this);
		}
		if(imageLoader == null){
			imageLoader= new ImageLoader(-1);
		}
		return voiceController;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the settings screen retries acceptance, which re-checks the permission
		// rather than trusting the result code.
		if (requestCode == 122) {
			acceptCall(false);
		}
	}

	@Override
	public void onResumeCheck() {
		super.onResumeCheck();
		// While the call is still in the "call" state, a 5-second timer checks every 100 ms. On
		// any tick where the host activity is not the current one and no channel is joined, it
		// cancels itself and dismisses.
		if (isShowing() && voiceDialog.isCall()) {
			if (autoDismissTimer == null) {
				autoDismissTimer = new CountDownTimer(5000, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (activity3 != RuntimeData.getInstance().getCurrentActivity()
								&& !AgoraManager.getInstance().isChannelJoined()) {
							cancel(); dismiss();
						}
					}

					@Override
					public void onFinish() {}
				};
			} else {
				// Cancelling and restarting an existing timer resets the 5-second window on each
				// resume.
				autoDismissTimer.cancel();
			}
			autoDismissTimer.start();
		}
	}

	private CountDownTimer autoDismissTimer = null;
	@Override
	public synchronized void show() {
		MLog.r("show()");
		// Power listening starts before the window shows; dismiss and the teardown both stop it.
		AppPowerManager.getInstance().startListening();
		super.show();
		MLog.r("showEnd");
	}

	@Override
	public synchronized void dismiss() {
		MLog.r("dismiss()");
		// Also runs when narrowing, so ringing, the auto-dismiss timer and power listening stop
		// even while the call continues.
		voiceController.stopSound();
		if (autoDismissTimer != null) {autoDismissTimer.cancel();}
		AppPowerManager.getInstance().stopListening();
		super.dismiss();
		MLog.r("dismissEnd");
	}

}
