/*
 * Backs a gift shop. loadGifts fills the gift list and shows the diamond balance, while sendGift
 * and useGift act on the gift type stored by setGiftType. That type is shared state, so
 * setGiftType must run before either action, or null is passed on. Every reply goes through
 * checkResult: error 0 goes to the view and other codes become a toast.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.GiftApi;
import com.app.presenter.BaseDataPresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftListP;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.User;
import com.tordavel.app.view.GiftView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 礼物商店界面
 * 
 */
public class GiftShopPresenter extends BaseDataPresenter {

	private GiftView view;
	private List<Gift> gifts;
	private GiftApi giftController;
	/**
	 * Set only by setGiftType and read by sendGift and useGift.
	 */
	private String giftType;

	public GiftShopPresenter(GiftView view) {
		this.view = view;
		giftController = AppController.getGiftApi();
		gifts = new ArrayList<Gift>();
	}
	
	/**
	 * 加载礼物，数据接口
	 */
	public void loadGifts() {
		// Passes an empty type string. The list is only appended to, so each successful call adds
		// the returned gifts again.
		giftController.loadGiftsByType("", new DataCallback<GiftListP>() {
			@Override
			public void dataCallback(GiftListP data) {
				if (checkResult(data, false)) {
					if (data.getError() == 0) {
						if (data.getGifts() != null) {
							gifts.addAll(data.getGifts());
						}
						// The diamond balance is shown on error 0 even when the gift list is null.
						view.showDiamond(data.getDiamond());	//宝石
					} else {
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}

	/**
	 * 赠送礼物
	 * @param user_id 用户id
	 * @param num 数量/个
	 */
	public void sendGift(String user_id, int num) {
		// num is passed as given, with no range check here.
		giftController.sendGift(giftType, user_id, num, new DataCallback<Gift>() {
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

	/**
	 * 使用礼物，数量固定为 1
	 * @param gift_type
	 */
	public void useGift(String gift_type) {
		// Passes the argument type and the stored giftType together, with a count of 1.
		giftController.refundGift(gift_type, giftType, 1,new DataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(final GeneralResultP data) {
				if (checkResult(data, false)) {
					if (data.getError() == 0) {
						view.showResult(data);
					}else{
						view.showToast(data.getError_reason());
					}
				}
			}
		});
	}

	public User getUser() {
		return AppController.getUserApi().getCurrentUser();
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}
	
	public List<Gift> getGifts() {
		return gifts;
	}

	public Gift getGift(int position) {
		return gifts.get(position);
	}

	@Override
	public NetworkView getView() {
		return view;
	}
}
