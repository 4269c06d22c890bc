package com.app.presenter;

/**
 * BasePresenter under the name some presenters extend.
 */
public abstract class Presenter extends BasePresenter {
}
