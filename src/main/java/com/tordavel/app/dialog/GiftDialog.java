/*
 * Bottom-sheet gift picker: the user chooses a gift from paged grids and a quantity, then sends
 * it, or, when user_type is 1, asks for it instead. The constructor applies the default or white
 * style, shows the balance with a zero cost and asks the presenter to load gifts. showDiamond
 * later receives the balance and builds one four-column grid for every eight gifts in the
 * ViewPager. Picking a gift or a quantity recomputes the cost as price times count. Results come
 * back through onGiftSent, which updates the balance and tells the listener, and through
 * showResult, which may toast and then closes the sheet.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletia.chatinput.adapter.EmoticonPagerAdapter;
import com.braletia.chatinput.indicator.CirclePageIndicator;
import com.app.dialog.BaseDialog;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.User;
import com.app.util.MLog;
import com.tordavel.app.R;
import com.tordavel.app.adapter.GiftGridAdapter;
import com.tordavel.app.adapter.NumberAdapter;
import com.tordavel.app.option.LoveWordOption;
import com.tordavel.app.presenter.GiftShopPresenter;
import com.tordavel.app.view.GiftView;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物选择弹窗
 */
public class GiftDialog extends BaseDialog implements GiftView {
    private GiftShopPresenter presenter;
    /**
     * Quantity to send. It starts at 1 and keeps its value when a different gift is picked, so the
     * new gift's cost uses the old count.
     */
    private int selectedCount = 1;
    /**
     * Also passed to every grid adapter, and it decides whether showResult shows a toast.
     */
    private int mode = 1;  //2:白色背景样式
    private boolean showErrors = false;  //为 true 时任何模式都提示结果

    /**
     * Gifts per ViewPager page; with four columns this makes two rows per page.
     */
    private final int pageSize = 8;
    private EmoticonPagerAdapter pagerAdapter;
    /**
     * Null until a gift is tapped; the send, quantity and ask buttons all refuse to act while it
     * is null.
     */
    private Gift selectedGift;
    private TextView numberView;
    private TextView diamondView;
    private ViewPager viewPager;
    /**
     * A new popup is created on every quantity tap, and this field holds the latest one so the
     * selection callback can close it.
     */
    private SelectNumberPopupwindow numberPopup;
    private LinearLayout giveLayout;

    private TextView demandView;  // 需求钻石数量
    private TextView demandTwoView;  // 需求钻石数量（user_type 为 1 时显示）
    private GiftSelectListener giftListener;

    public GiftDialog(Context context, String giftType, int mode) {
        this(context, R.style.gift_bottom_dialog, giftType, mode);
    }

    public GiftDialog(Context context, int themeId, String giftType, int mode) {
        super(context, themeId);
        this.setContentView(R.layout.dialog_gift);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1f;
        window.setAttributes(lp);

        this.setCancelable(true);          //设置是否可以点击返回键取消对话框
        this.setCanceledOnTouchOutside(true);

        this.mode = mode;
        // presenter is only assigned in getNetInfo, so getNetInfo must already have run before
        // this line; otherwise this call would throw a NullPointerException.
        presenter.setGiftType(giftType);

        numberView = findViewById(R.id.tv_number);  //选择数量
        if (mode == 2) {
            numberView.setSelected(true);
        }
        diamondView = findViewById(R.id.tv_my_diamond_number);   //用户持有的钻石数量
        demandView = findViewById(R.id.tv_diamond_demand);   //需要支付的钻石数量
        demandTwoView = findViewById(R.id.tv_diamond_demand_two);   //需要支付的钻石数量
        giveLayout = findViewById(R.id.ll_give);

        User user = presenter.getUser();
        // The number is wrapped in a font tag so Html.fromHtml shows only it in red inside the
        // localized sentence; both cost lines start at 0 because no gift is selected yet.
        diamondView.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.my_diamond_number), "<font color=\"#FE525A\">" + user.getDiamond() + "</font>")));
        demandView.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.diamond_demand), "<font color=\"#FE525A\">0</font>")));
        demandTwoView.setText(Html.fromHtml(String.format(context.getResources().getString(R.string.diamond_demand), "<font color=\"#FE525A\">0</font>")));

        findViewById(R.id.tv_give).setOnClickListener(clickListener);       //立即赠送
        findViewById(R.id.tv_redeemed).setOnClickListener(clickListener);   //去兑换
        numberView.setOnClickListener(clickListener);

        viewPager = findViewById(R.id.viewpager);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        TextView giveTipText = (TextView) findViewById(R.id.tv_give_gift_easily_accost_success);  //送礼提示文字
        TextView redeemedText = (TextView) findViewById(R.id.tv_redeemed);
        if (mode == 2) {  //白色背景样式
            rootLayout.setBackgroundResource(R.drawable.shape_gift_white);  //弹窗背景
            giveTipText.setTextColor(getContext().getResources().getColor(R.color.title_color));  //送礼提示文字
            diamondView.setTextColor(getContext().getResources().getColor(R.color.title_color));  //用户持有的钻石数量
            redeemedText.setTextColor(getContext().getResources().getColor(R.color.mainColor));  //去兑换
            demandView.setTextColor(getContext().getResources().getColor(R.color.title_color));  //需要支付的钻石数量
            demandTwoView.setTextColor(getContext().getResources().getColor(R.color.title_color));  //需要支付的钻石数量
            numberView.setTextColor(getContext().getResources().getColor(R.color.title_color));  //选择的数量

            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_two).setVisibility(View.VISIBLE);
        }

        // For user_type 1 the sheet becomes a request view: the balance, the redeem link, the
        // quantity row and the first cost line are hidden, and the second cost line and the ask
        // button are shown.
        if (presenter.getUser().getUser_type() == 1) { // 娱乐 显示求赠送按钮布局
            giveTipText.setText(R.string.send_gift_entertainment);
            diamondView.setVisibility(View.GONE);   //隐藏持有钻石数量
            findViewById(R.id.tv_redeemed).setVisibility(View.GONE);  //隐藏去兑换
            demandView.setVisibility(View.GONE);
            demandTwoView.setVisibility(View.VISIBLE); // 显示需求钻石数量
            findViewById(R.id.ll_give).setVisibility(View.GONE);    //隐藏赠送数量布局
            findViewById(R.id.tv_seek_reward).setVisibility(View.VISIBLE);   //求打赏
        }
        // The ask listener is attached for every user type, though this code only makes the button
        // visible for user_type 1.
        findViewById(R.id.tv_seek_reward).setOnClickListener(clickListener);    //求赠送
        // The gift list arrives later; pages are built in showDiamond.
        presenter.loadGifts();
    }

    /**
     * 已经获取了余额
     */
    @Override
    public void showDiamond(String diamond) {
        // Each call also rebuilds every page from the presenter's current gift list, replacing the
        // pager's adapter.
        diamondView.setText(Html.fromHtml(String.format(getContext().getResources().getString(R.string.my_diamond_number), "<font color=\"#FE525A\">" + diamond + "</font>")));
        // 按每页 pageSize 个分页显示礼物
        int giftSize = presenter.getGifts().size();
        // Ceiling division: 17 gifts give 17/8 = 2 plus 1 for the remainder, so 3 pages; 16 give
        // exactly 2; 0 gifts give no pages.
        int pages = giftSize / pageSize + (giftSize % pageSize == 0 ? 0 : 1);
        GridView[] views = new GridView[pages];
        for (int i = 0; i < pages; i++) {
            int startIndex = i * pageSize;
            int endIndex = startIndex + pageSize;
            // Clamps the last page: with 17 gifts the third page starts at 16 and its end of 24 is
            // cut to 17, so it holds one gift.
            if (endIndex > giftSize) {
                endIndex = giftSize;
            }
            // The copy gives each adapter its own list, but the Gift objects are shared, so
            // selection flags set through presenter.getGift show up on every page.
            List<Gift> subGifts = new ArrayList<>(presenter.getGifts().subList(startIndex, endIndex));
            GridView gridView = new GridView(getContext());
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            GiftGridAdapter adapter = new GiftGridAdapter(getContext(), subGifts, mode);
            adapter.setGiftClickListener(giftSelectListener);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            views[i] = gridView;
        }

        pagerAdapter = new EmoticonPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.cpi);
        // In mode 2 the indicator's inactive dots get a colour suited to the white background.
        if (mode == 2) {
            indicator.setPageColor(getContext().getResources().getColor(R.color.pageColor));
        }
        indicator.setViewPager(viewPager);
    }


    /**
     * 选择礼物的数量
     */
    private NumberAdapter.OnNumberSelectListener numberSelectListener = new NumberAdapter.OnNumberSelectListener() {
        @Override
        public void onNumberSelected(int position, LoveWordOption option) {
            // selectedGift is non-null here because the quantity popup only opens after that check
            // in the click handler.
            numberPopup.dismiss();
            selectedCount = option.getValue();
            // Concatenating with an empty string makes the int into text; a bare int passed to
            // setText would be looked up as a string resource id.
            numberView.setText("" + selectedCount);
            // Both cost lines get the same value, price times count, so a price of 20 with a count
            // of 5 shows 100; user_type decides which line is visible.
            demandView.setText(Html.fromHtml(String.format(getContext().getResources().getString(R.string.diamond_demand), "<font color=\"#FE525A\">" + (selectedGift.getPrice() * selectedCount) + "</font>")));
            demandTwoView.setText(Html.fromHtml(String.format(getContext().getResources().getString(R.string.diamond_demand), "<font color=\"#FE525A\">" + (selectedGift.getPrice() * selectedCount) + "</font>")));
        }
    };

    /**
     * 礼物的监听
     */
    private GiftGridAdapter.OnGiftClickListener giftSelectListener = new GiftGridAdapter.OnGiftClickListener() {
        @Override
        public void onGiftClick(int position, Gift gift) {
            // Every gift's flag is cleared, not only those on the current page, so a single gift
            // stays highlighted across pages; refresh then redraws the grids.
            for (int i = 0; i < presenter.getGifts().size(); i++) {
                presenter.getGift(i).setSelect(false);
            }
            gift.setSelect(true);
            pagerAdapter.refresh();
            selectedGift = gift;
            demandView.setText(Html.fromHtml(String.format(getContext().getResources().getString(R.string.diamond_demand), "<font color=\"#FE525A\">" + (gift.getPrice() * selectedCount) + "</font>")));
            demandTwoView.setText(Html.fromHtml(String.format(getContext().getResources().getString(R.string.diamond_demand), "<font color=\"#FE525A\">" + (gift.getPrice() * selectedCount) + "</font>")));
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_give) {  //立即赠送
                if (null == selectedGift) {
                    showToast(R.string.please_select_give_gift);
                    return;
                }
                // Sends the gift id with the current quantity; the outcome arrives through
                // onGiftSent and showResult.
                presenter.sendGift(selectedGift.getId(), selectedCount);
            } else if (v.getId() == R.id.tv_redeemed) {        //去兑换
                presenter.getAppController().getSettingsApi().openWebUrl("/m/products/diamond", true);
            } else if (v.getId() == R.id.tv_number) {        //选择赠送的数量
                if (null == selectedGift) {
                    showToast(R.string.please_select_give_gift);
                    return;
                }
                MLog.i("dialog_trace", "选择数量");
                numberPopup = new SelectNumberPopupwindow(getContext());
                numberPopup.showAbove(giveLayout);
                numberPopup.setOnItemClickListener(numberSelectListener);
            } else if (v.getId() == R.id.tv_seek_reward) {        //求打赏
                if (null == selectedGift) {
                    showToast(R.string.please_select_ask_gift);
                    return;
                }
                // Asking sends only the gift id; no quantity goes with it.
                presenter.useGift(selectedGift.getId());
            }
        }
    };


    /**
     * 赠送礼物成功
     *
     * @param selectedGift 返回的礼物信息
     */
    @Override
    public void onGiftSent(Gift selectedGift) {
        // The new balance is taken from the diamond value of the returned gift, not computed here.
        diamondView.setText(Html.fromHtml(String.format(getContext().getResources().getString(R.string.my_diamond_number), "<font color=\"#FE525A\">" + selectedGift.getDiamond() + "</font>")));
        if (null != giftListener) {
            giftListener.onGiftSelected(selectedGift);
        }
    }

    @Override
    public void showResult(GeneralResultP p) {
        // In mode 2 the message is hidden unless setShowErrors(true) was called; the sheet closes
        // either way.
        if (mode == 1 || showErrors) {
            showToast(p.getError_reason());
        }
        dismiss();
    }

    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    public void setGiftListener(GiftSelectListener giftListener) {
        this.giftListener = giftListener;
    }

    /**
     * 赠送成功后的监听礼物
     */
    public interface GiftSelectListener {
        /**
         * Called from onGiftSent with the gift the presenter reports after a successful send.
         */
        void onGiftSelected(Gift gift);
    }


    @Override
    public BasePresenter getNetInfo() {
        if (null == presenter) {
            // Created lazily; the constructor relies on it already existing when it configures and
            // queries it.
            presenter = new GiftShopPresenter(this);
        }
        return presenter;
    }
}
