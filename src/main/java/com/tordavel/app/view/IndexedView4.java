/*
 * NetworkView contract that adds one callback, which receives a gift's list position.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;

public interface IndexedView4 extends NetworkView {

    void onGiftSelected(int position);
}
