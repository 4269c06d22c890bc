package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Gift;

/**
 * Gift view that shows the diamond balance, a sent gift, or a general result.
 */
public interface GiftView extends NetworkView {

    void showDiamond(String diamond);

    void showResult(GeneralResultP generalResultP);

    void onGiftSent(Gift gift);
}
