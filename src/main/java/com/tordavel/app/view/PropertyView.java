/*
 * NetworkView contract for profile updates, binding a Property, and two price pickers, each given
 * its option strings.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;
import com.app.model.protocol.bean.Property;

import java.util.List;

public interface PropertyView extends NetworkView {

    void onProfileUpdated();

    void bindProperty(Property property);

    void showVoicePricePicker(List<String> options);

    void showChatPricePicker(List<String> options);
}
