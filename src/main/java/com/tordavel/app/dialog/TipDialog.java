/*
 * Shows a non-cancelable message with one confirm button and a title that stays as the layout
 * leaves it until setTitle is called. A click on the confirm button dismisses the dialog and then
 * notifies the optional OnTipConfirmListener.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.tordavel.app.R;

public class TipDialog extends BaseDialog {

    private TextView titleView;
    private OnTipConfirmListener confirmListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before checking the id, so the confirm callback runs after the dialog has
            // started closing.
            dismiss();
            if (v.getId() == R.id.tv_confirm) {
                if(null!=confirmListener)
                    confirmListener.onConfirm();
            }
        }
    };

    public TipDialog(Context context, String content, String confirm) {
        this(context, R.style.base_dialog, content, confirm);
    }

    /**
     * Resolves both string resource ids and delegates to the string constructor with the
     * base_dialog style.
     */
    public TipDialog(Context context,int content,int confirm) {
        this(context, R.style.base_dialog,
                context.getString(content), context.getString(confirm));
    }

    public TipDialog(Context context, int themeResId, String content, String confirm) {
        super(context, themeResId);
        setContentView(R.layout.dialog_tip);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Back press and outside taps are ignored, so the user closes the dialog from the UI
        // through the confirm button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText(content);
        titleView = (TextView) findViewById(R.id.tv_title);
        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setText(confirm);
        confirmView.setOnClickListener(clickListener);
    }

    /**
     * Only the resource-id overload is overridden; it makes the title view visible before setting
     * the text.
     */
    @Override
    public void setTitle(int res) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(res);
    }

    public void setConfirmListener(OnTipConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnTipConfirmListener {
        void onConfirm();
    }


}
