/*
 * NetworkView contract that adds one callback, showIdCard, which receives an UploadIdCard.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.UploadIdCard;

public interface IdCardView extends NetworkView {

    void showIdCard(UploadIdCard idCard);
}
