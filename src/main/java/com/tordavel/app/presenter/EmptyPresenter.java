/*
 * Ties an EmptyContentView to BaseViewPresenter and adds nothing beyond returning that view from
 * getView.
 */
package com.tordavel.app.presenter;

import com.app.callback.NetworkView;
import com.app.presenter.BaseViewPresenter;
import com.tordavel.app.view.EmptyContentView;

public class EmptyPresenter extends BaseViewPresenter {
    private EmptyContentView view;

    public EmptyPresenter(EmptyContentView view){
        this.view = view;
    }

    @Override
    public NetworkView getView() {
        return view;
    }
}
