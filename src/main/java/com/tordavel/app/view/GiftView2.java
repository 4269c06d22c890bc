/*
 * NetworkView contract that adds one callback, onGiftSent, which receives a Gift.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Gift;

public interface GiftView2 extends NetworkView {

    void onGiftSent(Gift gift);
}
