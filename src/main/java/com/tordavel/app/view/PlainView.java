/*
 * Adds no methods to NetworkView, so implementing it equals implementing NetworkView.
 */
package com.tordavel.app.view;

import com.app.callback.NetworkView;

public interface PlainView extends NetworkView {

}
