/*
 * Sends one gift with a note to a user through the gift API. When the reply's error is 0 it hands
 * the returned gift to the view; other errors show the reason as a toast.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.GiftApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.protocol.bean.Gift;
import com.tordavel.app.view.GiftView2;

public class GiftSendPresenter extends BaseDataPresenter {

	private GiftView2 view;
	private GiftApi giftController;

	public GiftSendPresenter(GiftView2 view) {
		this.view = view;
		giftController = AppController.getGiftApi();
	}

	/**
	 * 赠送 1 个礼物并附带留言
	 * @param user_id 用户id
	 * @param message 留言
	 * @param gift_type
	 */
	public void sendGiftWithMessage(String user_id, String message, String gift_type) {
		// The count is fixed at 1, and the gift type comes first in the call, before the user id.
		giftController.sendGiftWithNote(gift_type, user_id, 1, message,new DataCallback<Gift>() {
			@Override
			public void dataCallback(final Gift data) {
				if (checkResult(data, false)) {
					if (data.getError() == 0) {
						view.onGiftSent(data);
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}
	
	@Override
	public NetworkView getView() {
		return view;
	}
}
