package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.About;

/**
 * Screen that shows About data and whether an update is available.
 */
public interface AboutView extends NetworkView {

    void showAbout(About about);

    void showUpdateTip(boolean needUpdate);
}
