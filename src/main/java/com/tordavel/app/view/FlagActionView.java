package com.tordavel.app.view;

import com.app.callback.NetworkView;

/**
 * Shows a liked state and can clear it.
 */
public interface FlagActionView extends NetworkView {

    void setFlag(boolean isLiked);

    void clear();
}
