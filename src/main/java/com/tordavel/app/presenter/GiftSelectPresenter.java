/*
 * Holds a local list of gifts, empty at first and filled by addGifts, and relays a chosen position
 * to the view. It makes no network calls.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.presenter.BaseDataPresenter;
import com.app.model.protocol.bean.Gift;
import com.tordavel.app.view.IndexedView4;

import java.util.ArrayList;
import java.util.List;

public class GiftSelectPresenter extends BaseDataPresenter {

	private IndexedView4 view;
	private List<Gift> gifts;

	public GiftSelectPresenter(IndexedView4 view) {
		this.view = view;
		gifts = new ArrayList<Gift>();
	}

	public void selectGift(int position) {
		view.onGiftSelected(position);
	}

	public List<Gift> getGifts() {
		return gifts;
	}

	public Gift getGift(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return gifts.get(position);
	}

	public void addGifts(List<Gift> gifts) {
		// Appends, so repeated calls accumulate; nothing here removes entries.
		this.gifts.addAll(gifts);
	}

	@Override
	public NetworkView getView() {
		return view;
	}
}
