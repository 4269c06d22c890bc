/*
 * Shows a non-cancelable, full-width dialog with a three-column grid and one button. A
 * UserBatchPresenter, created lazily in getNetInfo, supplies the grid's adapter data. The
 * constructor wires the grid and the button, then asks the presenter to refresh. The presenter
 * reports back through the CompleteView callbacks: dataChanged redraws the whole grid and
 * onComplete dismisses the dialog.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.dialog.BaseDialog;
import com.app.presenter.BasePresenter;
import com.tordavel.app.R;
import com.tordavel.app.adapter.BeautyAdapter;
import com.tordavel.app.presenter.UserBatchPresenter;
import com.tordavel.app.view.CompleteView;

/**
 * 一键搭讪美女选择框
 */
public class BeautySelectionDialog extends BaseDialog implements CompleteView {

    private RecyclerView recyclerView;

    private BeautyAdapter adapter;
    private UserBatchPresenter presenter;

    public BeautySelectionDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public BeautySelectionDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_beauty_selection);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Back presses and outside taps are both ignored, so onComplete is the only way shown here
        // that this dialog closes.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // presenter is assigned only in getNetInfo, so that method must have run before this line;
        // otherwise the adapter receives null and the refresh call below has no presenter to run
        // on.
        adapter = new BeautyAdapter(getContext(), presenter);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.tv_onekey_say_hello).setSelected(true);

        findViewById(R.id.tv_onekey_say_hello).setOnClickListener(clickListener);

        presenter.refresh();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.tv_onekey_say_hello) {
                // The single button runs deleteAllUsers; the dialog closes only when the presenter
                // calls onComplete().
                presenter.deleteAllUsers();
            }
        }
    };

    @Override
    protected BasePresenter getNetInfo() {
        if (presenter == null) {
            presenter = new UserBatchPresenter(this);
        }
        return presenter;
    }

    @Override
    public void dataChanged(boolean isSuccess) {
        // The success flag is not read; the grid redraws in full whether the presenter succeeded
        // or not.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onComplete() {
        dismiss();
    }
}
