package com.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.callback.NetworkView;
import com.app.presenter.BasePresenter;

/**
 * Description:Widget基类
 */
public abstract class CoreWidget extends ViewGroup {

	public CoreWidget(Context context) {
		super(context);
	}

	public CoreWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoreWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The presenter, used to handle requests.
	 */
	private BasePresenter presenter = null;

	/**
	 * initialize presenter, views, listeners and data<br/>
	 * called by {@link #attachView(NetworkView)}
	 */
	public void init() {
		// The presenter is fetched before the hooks run. The hooks then run as views, then
		// listeners, then data, so listeners can bind to views that already exist.
		presenter = getPresenter();
		initViews();
		initListeners();
		initData();
	}


	/**
	 * set controller view and init views.
	 *
	 * @param networkView the controller view
	 */
	public void attachView(NetworkView networkView) {
		// The controller view is stored before init(), so every init hook can rely on it.
		setWidgetView(networkView);
		init();
	}

	/**
	 * set controller view.
	 *
	 * @param networkView the controller view
	 */
	abstract public void setWidgetView(NetworkView networkView);

	/**
	 * init data in this method
	 */
	abstract protected void initData();

	/**
	 * set views listener in this method
	 */
	abstract protected void initListeners();

	/**
	 * init views in this method
	 */
	abstract protected void initViews();

	/**
	 * return the presenter handling requests
	 *
	 * @return the presenter
	 */
	abstract public BasePresenter getPresenter();

	/**
	 * start controller view
	 */
	public void onStart() {
	}

	/**
	 * stop controller view
	 */
	public void onStop() {
	}

	/**
	 * resume controller view
	 */
	public void onResume() {
	}

	/**
	 * pause controller view
	 */
	public void onPause() {
	}

	/**
	 * destroy controller view
	 */
	public void onDestroy() {
	}

	/**
	 * restart controller view
	 */
	public void onRestart() {
	}

	/**
	 * receive intent in this method
	 *
	 * @param intent intent
	 */
	public void onReceiveIntent(Intent intent) {
	}

	/**
	 * receive new intent in this method
	 *
	 * @param intent new intent
	 */
	public void onNewIntent(Intent intent) {
	}

	public void clearViews() {
		removeAllViews();
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed, so it passes on to the next handler.
		return false;
	}

	protected void inflateLayout(int resLayout) {
		// Passing this as root attaches the inflated children directly to the widget.
		LayoutInflater.from(getContext()).inflate(resLayout, this);
	}

	/**
	 * onMeasure
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// AT_MOST and EXACTLY both take the full offered size, so a wrap_content widget still
		// fills its space (AT_MOST 720 gives 720). UNSPECIFIED gives 0.
		int w = resolveWidth(widthMeasureSpec);
		int h = resolveHeight(heightMeasureSpec);

		// Children are measured with this widget's own specs, unchanged.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(w, h);
	}

	private int resolveWidth(int widthMeasureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		switch (specMode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				result = 0;
				break;
		}
		return result;
	}

	private int resolveHeight(int heightMeasureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		switch (specMode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				result = 0;
				break;
		}
		return result;
	}

	/**
	 * onLayout
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are stacked top to bottom at left 0, each at its measured size. The l, t, r and
		// b arguments are not used. For heights 100 and 50 the tops are 0 and 100.
		int count = this.getChildCount();
		int top = 0;
		for (int i = 0; i < count; i++) {
			View view = this.getChildAt(i);
			int h = view.getMeasuredHeight();
			int w = view.getMeasuredWidth();
			view.layout(0, top, w, top + h);
			top += h;
		}
	}
}
