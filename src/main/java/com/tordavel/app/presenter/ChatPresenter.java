package com.tordavel.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.app.callback.NetworkView;
import com.app.controller.DataCallback;
import com.app.controller.AppController;
import com.app.controller.UserApi;
import com.app.controller.VoiceDialogApi;
import com.app.presenter.BaseViewPresenter;
import com.app.message.MessageManager;
import com.app.message.MessageReceiver;
import com.app.model.RuntimeData;
import com.app.model.dao.DaoManager;
import com.app.model.dao.bean.ChatListDM;
import com.app.model.dao.bean.ChatMsgDM;
import com.app.model.dao.bean.ChatUserDM;
import com.app.model.dao.bean.DaoSession;
import com.app.model.dao.bean.MChat;
import com.app.model.dao.bean.MUser;
import com.app.model.protocol.bean.Audio;
import com.app.model.protocol.bean.AuthVersion;
import com.app.model.protocol.bean.BannerDialog;
import com.app.model.protocol.bean.ClientUrl;
import com.app.model.protocol.bean.Content;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Image;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserOnline;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.MLog;
import com.app.util.SPManager;
import com.tordavel.app.view.VoiceDialogActionView;

import java.util.List;

public class ChatPresenter extends BaseViewPresenter implements MessageReceiver{
	private UserApi userController;
	private VoiceDialogActionView view;
	private VoiceDialogApi dialogController;
	/**
	 * The three message codes must stay distinct, because handleMessage dispatches on them.
	 */
	private int refreshMessage = 1;
	private int dialogMessage = 2;
	private int flashMessage = 3;
	/**
	 * The last dialog delivered through dialogMessage; it is null until the first one arrives.
	 */
	private VoiceDialog currentDialog;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==refreshMessage){
				view.updateUnreadCount();
			}else if(msg.what==dialogMessage){
				currentDialog = (VoiceDialog)msg.obj;
				view.showDialog(currentDialog);
			}else if(msg.what==flashMessage){
				// obj is the raw flash list from onMessagesReceived, cast here on the assumption
				// that it holds VoiceDialog items.
				List<VoiceDialog> dialogs = (List<VoiceDialog>)msg.obj;
				boolean is_show_tip = false;
				for(int i = 0;i < dialogs.size();i++){
					// Only full dialogs are opened through the main API; the others only feed the
					// tip flag.
					if(dialogs.get(i).isFull()){
						AppController.getMainApiImpl().showVoiceDialog(dialogs.get(i));
					}
					// Each pass overwrites the flag, so the popup follows the last dialog's
					// is_show_tip. For example, a list of [true, false] shows no tip.
					is_show_tip = dialogs.get(i).isIs_show_tip();
				}
				view.showGrabChatPopup(is_show_tip);
			}
		}
	};

	public ChatPresenter(VoiceDialogActionView view){
		this.view = view;
		if(userController==null){
			userController= AppController.getUserApi();
		}
		dialogController= AppController.getVoiceDialogApi();
		MessageManager.getInstance().ensureConnected();
		MessageManager.getInstance().registerListener(this.getClass().getName(), "chat", true, this);
		MessageManager.getInstance().registerListener(this.getClass().getName(), "dialog", false, this);
		MessageManager.getInstance().registerListener(this.getClass().getName(), "flash", false, this);
	}

	public void requestCid(){
        // Logs the cid. When the cid is non-empty, it is passed to deleteUser with no callback, so
        // no reply is handled.
        MLog.i("cid","cid:"+RuntimeData.getInstance().getCid());
        if(!TextUtils.isEmpty(RuntimeData.getInstance().getCid()))
            userController.deleteUser(RuntimeData.getInstance().getCid(),null);
	}

	public void loadAuthVersion(){
		AppController.getUpdateApi().checkAuthVersion(new DataCallback<AuthVersion>() {

			@Override
			public void dataCallback(AuthVersion object) {
				onAuthVersion(object);
			}
			// Empty body: the version result is received and discarded.
			public void onAuthVersion(AuthVersion authVersion){

			}
		});
	}


	@Override
	public void onMessagesReceived(String listen,List messages) {
		// For chat and dialog only the first message is inspected, while flash forwards the whole
		// list. Empty or null lists are dropped before any cast.
		if(listen.equals("chat")){
			if(messages==null||messages.size()<=0){
				return;
			}
			if(((ChatMsgDM)messages.get(0)).isOpenVip()){
				loadUserInfo();
			}
		}else if(listen.equals("dialog")){
			if(messages==null||messages.size()<=0){
				return;
			}
			// Posted only for a dialog that is both a call and listed, and only when the current
			// user's sex is 1; getUser must return a user here.
			if(((VoiceDialog)messages.get(0)).isCall() && ((VoiceDialog)messages.get(0)).isList()&&getUser().getSex()==1){
				sendMessage(dialogMessage, messages.get(0), 0);
			}

		}else if(listen.equals("flash")){
			if(messages==null||messages.size()<=0){
				return;
			}

			sendMessage(flashMessage, messages, 0);
		}
	}

	public void loadUserInfo(){
		// Calls loginByAccount with an empty string. The reply is only checked, and a non-zero
		// error shows its reason.
		userController.loginByAccount("", new DataCallback<User>() {
			@Override
			public void dataCallback(User object) {
				onUserInfo(object);
			}
			public void onUserInfo(final User user){
				if(!checkResult(user, true)){
					return ;
				}
				if(user.getError()!=0){
					view.showToast(user.getError_reason());
				}
			}
		});
	}

	public User getUser(){
		return userController.getCurrentUser();
	}

    public int getTotalUnreadCount(){
        // Reads a static counter on ChatListDM, shared across the process rather than held by this
        // presenter.
        return ChatListDM.totalUnReadCount;
    }
    public void scheduleRefresh(){
        // Debounce: pending refreshes are dropped, so repeated calls lead to one updateUnreadCount
        // 500 ms after the last call. Calls at 0, 200 and 400 ms give a single update at 900 ms.
        handler.removeMessages(refreshMessage);
        sendMessage(refreshMessage, null, 500);
    }

	private void sendMessage(int what,Object data,long delayMillis){
		// obtainMessage reuses pooled messages. A null data leaves obj unset, and a delay of 0
		// still queues the message instead of running it inline.
		Message message = handler.obtainMessage();
		if(data!=null){
			message.obj = data;
		}
		message.what = what;
		handler.sendMessageDelayed(message,delayMillis);
	}
	public void handleDialogAction(String dialodId, final String action) {
		dialogController.loadDialogPair(dialodId, action, new DataCallback<VoiceDialog>() {

			@Override
			public void dataCallback(VoiceDialog object) {
				onDialogResult(object);
			}
			// reject closes the dialog whatever the reply's error. accept with error 0 shows the
			// accepted dialog, and any other error shows its reason and closes. Any other action
			// changes nothing after the check.
			public void onDialogResult(VoiceDialog result) {
				if(!checkResult(result, true)){
					return ;
				}
				if (action.equals("reject")) {                    //关闭弹窗直接不提示
					view.closeDialog();
				} else if(action.equals("accept")){
					if(result == null){
						return;
					}
					if(result.getError() == 0){
						view.showAcceptedDialog(result);
					}else {
						view.showToast(result.getError_reason());
						view.closeDialog();
					}
				}
			}
		});
	}
	public void openAppFunction(String url){
		if(TextUtils.isEmpty(url)){
			return;
		}
		// Prefixes are tested in this order and the first match wins; a non-empty URL that matches
		// none is only logged.
		if (url.startsWith("app://dialogs/detail")) {
			openDialogDetail(url);
		}else if (url.startsWith("app://dialogs/flashes")) { //跳转闪聊
			MLog.i("ansen","跳转到闪聊");
			view.showFlashes();
		}else if(url.startsWith("app://users/radar")){
			view.showRadar();
		}
		MLog.i("ansen","MainActivity onResume openAppFunction url:"+url);
	}

	private void openDialogDetail(String url) {
		// ClientUrl parses the URL, and its id query parameter names the dialog to load.
		ClientUrl clientUrl = new ClientUrl(url);
		String id = clientUrl.getQuery("id");
		dialogController.loadVoiceDialog(id, new DataCallback<VoiceDialog>(){

			@Override
			public void dataCallback(VoiceDialog object) {
				showDialogDetail(object);
			}
			public void showDialogDetail(VoiceDialog dialog){
				if(!checkResult(dialog,true)){
					return;
				}
				if(dialog.getError_code() == 0){
					AppController.getMainApiImpl().showVoiceDialog(dialog);
				}else{
					view.showToast(dialog.getError_reason());
				}
			}
		});
	}

	public VoiceDialog getCurrentDialog() {
		return currentDialog;
	}

	@Override
	public void onStatusChanged(int currentStatus) {

	}

	@Override
	public void release() {
		super.release();
		MessageManager.getInstance().unregisterListener(this.getClass().getName());
	}
	public void migrateChatData(){
		// The flag is written only at the end of runMigration, so after one complete run this
		// returns at once, while a run that stopped early is tried again on the next call.
		if(SPManager.getInstance().getBoolean("copydata")){//只复制一次
			return;
		}
		boolean hasTable = true;
		try {
			// The query is a probe: if the MChat table doesn't exist it throws, and migration is
			// skipped without setting the flag.
			getDaoSession2().getDatabase().rawQuery("select count(1) from MChat",null);
		}catch (Exception e){
			hasTable = false;
		}
		if(!hasTable){
			return;
		}
		// The copy runs off the calling thread; migrateChatData returns before it finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				runMigration();
			}
		}).start();
	}

	private void runMigration() {
		MLog.i("ansen","开始复制数据库数据");
		// Users are copied first, then chats. An exception in either ends the thread before the
		// flag is stored.
		migrateUsers();
		migrateChats();
		SPManager.getInstance().putBoolean("copydata",true);
		MLog.i("ansen","结束复制数据库数据");
	}

	private void migrateChats() {
		// Loads every old chat row into memory at once.
		List<MChat> chats = getDaoSession2().getMChatDao().queryBuilder().list();
		MLog.i("ansen","老的聊天表数据:"+chats.size());
		for(MChat chat : chats){
			ChatMsgDM message = new ChatMsgDM();
			message.setId(chat.getChatId());
			message.setSeq(chat.getSeq());
			message.setAction(chat.getAction());

			// The JSON content depends on the row kind, and text and dialog tips share Content.
			// Only the first matching branch applies, and a row matching none gets no content set.
			if(chat.isText() || chat.isDialogTip()){
				Content text = new Content();
				text.setContent(chat.getContent());
				message.setContent(JSONObject.toJSONString(text));
			}else if(chat.isImage()){
				Image image = new Image();
				image.setBig_url(chat.getBigUrl());
				image.setPreview_url(chat.getPreviewUrl());
				image.setSize(chat.getSize());
				message.setContent(JSONObject.toJSONString(image));
			}else if(chat.isAudio()){
				Audio audio = new Audio();
				audio.setAudio_url(chat.getFilePath());
				audio.setDuration(chat.getDuration());
				message.setContent(JSONObject.toJSONString(audio));
			}else if(chat.isGift()){
				Gift gift = new Gift();
				gift.setContent(chat.getContent());
				gift.setName(chat.getName());
				gift.setNum(chat.getNumber());
				gift.setImage_url(chat.getPreviewUrl());
				//只序列化 name, content, num, image_url
				SerializeFilter item = new SimplePropertyPreFilter(Gift.class, new String[]{"name","content","num","image_url"});
				message.setContent(JSONObject.toJSONString(gift,item,new SerializerFeature[0]));

			}else if (chat.isNotify()){
				UserOnline userOnline = new UserOnline();
				userOnline.setBody(chat.getContent());
				// Body and title both take the same old content text.
				userOnline.setTitle(chat.getContent());
				userOnline.setRedirect_url(chat.getRedirectUrl());
				message.setContent(JSONObject.toJSONString(userOnline));
			}else if(chat.isDialogBanner()){
				BannerDialog bannerDialog = new BannerDialog();
				bannerDialog.setDialog_id(chat.getRedirectUrl());
				message.setContent(JSONObject.toJSONString(bannerDialog));
			}
			message.setStatus(chat.getStatus());
			message.setContent_type(chat.getContentType());
			// Called after setContent_type so that it sees the copied content type.
			message.setTypeByContentType();
			message.setCreated_at(chat.getCreatedAt());
			// The group id is the old user id negated: user "123" becomes group -123. A
			// non-numeric id throws NumberFormatException and stops the migration.
			message.setGroupId(-Integer.parseInt(chat.getUserId()));

			message.setSender_id(Integer.parseInt(chat.getSenderId()));
			// Each message is stored separately as it is built.
			message.create();
		}
	}

	private void migrateUsers() {
		List<MUser> users = getDaoSession2().getMUserDao().queryBuilder().list();
		for(MUser user : users){
			ChatUserDM chatUserDM = new ChatUserDM();
			// The same numeric parsing applies here; one bad id stops the user copy and everything
			// after it.
			chatUserDM.setId(Integer.parseInt(user.getId()));
			chatUserDM.setNickname(user.getNickname());
			chatUserDM.setAvatar_url(user.getAvatar_url());
			chatUserDM.setSex(user.getSex());
			chatUserDM.create();
		}
	}

	public DaoSession getDaoSession2() {
		return DaoManager.instance().getDaoSession();
	}
    @Override
    public NetworkView getView() {
        return view;
    }
}
