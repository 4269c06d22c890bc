/*
 * Marker interface with no methods; BaseFragment stores one through setListener.
 */
package com.app.ui;

public interface FragmentListener {
}
