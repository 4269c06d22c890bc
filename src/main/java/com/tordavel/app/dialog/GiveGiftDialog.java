/*
 * Confirmation dialog for giving one gift, already chosen, to a given receiver. It shows the
 * gift's image, name and price, and its confirm button sends the gift and its ask_gift_id through
 * the presenter. Callers can bind a different gift with bindGift and show the balance with
 * showBalanceAndTip. When the presenter reports success through onGiftSent, the listener is told
 * and the dialog closes.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Gift;
import com.tordavel.app.R;
import com.tordavel.app.presenter.GiftSendPresenter;
import com.tordavel.app.view.GiftView2;

/**
 * 立即赠送礼物
 */
public class GiveGiftDialog extends BaseDialog implements GiftView2 {
    private ImageLoader imageLoader;
    private Gift gift;
    /**
     * Id of the user who receives the gift; it is stored together with the gift, so the confirm
     * button sends to whichever receiver was bound last.
     */
    private String receiverId;

    private ImageView giftImage;
    private TextView nameView;
    private TextView priceView;
    private TextView diamondView;
    private TextView titleView;
    private GiftSendPresenter presenter;

    private GiftGivenListener giftListener;

    public GiveGiftDialog(Context context, Gift gift, String receiverId) {
        this(context, R.style.base_dialog, gift, receiverId);
    }

    public GiveGiftDialog(Context context, int themeId, Gift gift, String receiverId) {
        super(context, themeId);
        this.setContentView(R.layout.dialog_give_gift);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        this.setCancelable(true);          //设置是否可以点击返回键取消对话框
        this.setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_immediate_give).setSelected(true);
        findViewById(R.id.tv_immediate_give).setOnClickListener(clickListener);
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        //选择好的礼物信息
        giftImage = findViewById(R.id.iv_gift_image);
        nameView = findViewById(R.id.tv_gift_name);
        priceView = findViewById(R.id.tv_price);
        diamondView = findViewById(R.id.tv_my_diamond_number);
        titleView = findViewById(R.id.tv_title);

        // bindGift uses imageLoader, which is only created in getNetInfo, so getNetInfo must have
        // run before this point.
        bindGift(gift, receiverId);
    }

    //初始化并绑定礼物信息
    public void bindGift(Gift gift, String receiverId) {
        this.gift = gift;
        this.receiverId = receiverId;
        imageLoader.displayImage(gift.getImage_url(), giftImage, R.mipmap.icon_gift_default);
        nameView.setText(gift.getName());
        // The empty-string concatenation turns the numeric price into text, so setText does not
        // treat a bare int as a string resource id.
        priceView.setText("" + gift.getPrice());
    }

    /**
     * 显示持有的钻石数量并更换标题
     */
    public void showBalanceAndTip(String diamond) {
        // Makes the balance line visible and switches the title; no other code in this dialog
        // shows that line.
        diamondView.setVisibility(View.VISIBLE);
        diamondView.setText(Html.fromHtml(String.format(getContext().getResources().getString(R.string.my_diamond_number), "<font color=\"#FE525A\">" + diamond + "</font>")));
        titleView.setText(R.string.immediate_give_doubled_good_will);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_immediate_give) {
                // The result arrives through onGiftSent.
                presenter.sendGiftWithMessage(gift.getId(), gift.getAsk_gift_id(), receiverId);
            } else if (v.getId() == R.id.iv_close) {
                dismiss();
            }
        }
    };


    public interface GiftGivenListener {
        void onGiftGiven(Gift gift);
    }


    @Override
    public void onGiftSent(Gift gift) {
        if (null != giftListener) {
            giftListener.onGiftGiven(gift);
        }
        // This dialog closes itself only after a reported success; otherwise the close icon, Back
        // or an outside tap closes it.
        dismiss();
    }

    public void setGiftListener(GiftGivenListener giftListener) {
        this.giftListener = giftListener;
    }

    @Override
    protected BasePresenter getNetInfo() {
        if (null == presenter) {
            presenter = new GiftSendPresenter(this);
        }
        if (null == imageLoader) {
            imageLoader = new ImageLoader(-1);
        }
        return presenter;
    }
}
