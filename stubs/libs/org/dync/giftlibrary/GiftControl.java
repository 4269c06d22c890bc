// Stand-in for LiveGiftLayout's GiftControl (the app's modified copy): shows gifts as rows in a layout, a few at a time, queueing the rest.
package org.dync.giftlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.dync.giftlibrary.widget.CustormAnim;
import org.dync.giftlibrary.widget.GiftModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class GiftControl {
    private static final long SHOW_MS = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Deque<GiftModel> queue = new ArrayDeque<>();
    private final List<Slot> slots = new ArrayList<>();
    private LinearLayout giftLayout;
    private int maxGift = 1;
    private boolean hideMode = false;
    private CustormAnim custormAnim;

    public GiftControl(Context context) {
        this.context = context;
    }

    /** How many gift rows may show at once. */
    public GiftControl setMaxGift(int maxGift) {
        this.maxGift = Math.max(1, maxGift);
        rebuildSlots();
        return this;
    }

    /** True removes a finished row from the layout (GONE); false keeps its place (INVISIBLE). */
    public GiftControl setHideMode(boolean hideMode) {
        this.hideMode = hideMode;
        for (Slot slot : slots) {
            if (slot.model == null) {
                slot.row.setVisibility(hideMode ? View.GONE : View.INVISIBLE);
            }
        }
        return this;
    }

    public GiftControl setCustormAnim(CustormAnim anim) {
        this.custormAnim = anim;
        return this;
    }

    /** The layout the rows go into; rows shown in an earlier layout are dropped. */
    public GiftControl setGiftLayout(LinearLayout giftLayout) {
        if (this.giftLayout != giftLayout) {
            this.giftLayout = giftLayout;
            rebuildSlots();
        }
        return this;
    }

    /**
     * Shows the gift, or adds its count to the same sender's same gift already on screen; when
     * every row is busy it waits its turn.
     */
    public void loadGift(GiftModel model) {
        if (model == null) {
            return;
        }
        for (Slot slot : slots) {
            if (slot.model != null && TextUtils.equals(slot.model.getGiftId(), model.getGiftId())
                    && TextUtils.equals(slot.model.getSendUserId(), model.getSendUserId())) {
                int count = model.isCurrentStart() ? model.getShownCount() : slot.count + model.getShownCount();
                slot.count = count;
                slot.countView.setText("x" + count);
                scheduleEnd(slot);
                return;
            }
        }
        queue.add(model);
        showNext();
    }

    private void showNext() {
        while (!queue.isEmpty()) {
            Slot free = null;
            for (Slot slot : slots) {
                if (slot.model == null) {
                    free = slot;
                    break;
                }
            }
            if (free == null) {
                return;
            }
            show(free, queue.poll());
        }
    }

    private void show(Slot slot, GiftModel model) {
        slot.model = model;
        slot.count = model.getShownCount();
        slot.textView.setText((model.getSendUserName() == null ? "" : model.getSendUserName()) + "\n送出 "
                + (model.getGiftName() == null ? "" : model.getGiftName()));
        slot.countView.setText("x" + slot.count);
        RequestOptions avatarOptions = new RequestOptions().circleCrop();
        if (model.getSendUserDefaultPic() != 0) {
            avatarOptions = avatarOptions.placeholder(model.getSendUserDefaultPic()).error(model.getSendUserDefaultPic());
        }
        // The control outlives the activity it was made with, so images load on the app context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Glide.with(appContext).load(model.getSendUserPic()).apply(avatarOptions).into(slot.avatarView);
        Glide.with(appContext).load(model.getGiftPic()).into(slot.giftView);
        ((GradientDrawable) slot.row.getBackground()).setColor(model.getHighlight() != 0 ? 0xCCFF8F00 : 0x88000000);
        slot.row.setVisibility(View.VISIBLE);
        if (custormAnim != null) {
            custormAnim.startAnim(slot.row);
        } else {
            slot.row.setAlpha(1f);
        }
        scheduleEnd(slot);
    }

    private void scheduleEnd(final Slot slot) {
        handler.removeCallbacks(slot.endRunnable);
        handler.postDelayed(slot.endRunnable, SHOW_MS);
    }

    private void end(final Slot slot) {
        Runnable free = new Runnable() {
            @Override
            public void run() {
                slot.model = null;
                slot.row.setVisibility(hideMode ? View.GONE : View.INVISIBLE);
                showNext();
            }
        };
        if (custormAnim != null) {
            custormAnim.endAnim(slot.row, free);
        } else {
            free.run();
        }
    }

    private void rebuildSlots() {
        for (Slot slot : slots) {
            handler.removeCallbacks(slot.endRunnable);
            if (slot.model != null) {
                queue.addFirst(slot.model);
            }
            if (slot.row.getParent() instanceof LinearLayout) {
                ((LinearLayout) slot.row.getParent()).removeView(slot.row);
            }
        }
        slots.clear();
        if (giftLayout == null) {
            return;
        }
        for (int i = 0; i < maxGift; i++) {
            Slot slot = new Slot(giftLayout.getContext());
            giftLayout.addView(slot.row);
            slots.add(slot);
        }
        showNext();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** One row of the gift layout: sender avatar, "name / gift" text, gift image and count. */
    private final class Slot {
        final LinearLayout row;
        final ImageView avatarView;
        final TextView textView;
        final ImageView giftView;
        final TextView countView;
        GiftModel model;
        int count;
        final Runnable endRunnable = new Runnable() {
            @Override
            public void run() {
                end(Slot.this);
            }
        };

        Slot(Context context) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(24));
            background.setColor(0x88000000);
            row.setBackground(background);
            row.setPadding(dp(4), dp(4), dp(12), dp(4));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dp(6);
            row.setLayoutParams(rowParams);

            avatarView = new ImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatarView, new LinearLayout.LayoutParams(dp(36), dp(36)));

            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setPadding(dp(6), 0, dp(6), 0);
            textView.setMaxLines(2);
            row.addView(textView);

            giftView = new ImageView(context);
            giftView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(giftView, new LinearLayout.LayoutParams(dp(40), dp(40)));

            countView = new TextView(context);
            countView.setTextColor(0xFFFFD54F);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            countView.setPadding(dp(6), 0, 0, 0);
            row.addView(countView);

            row.setVisibility(hideMode ? View.GONE : View.INVISIBLE);
        }
    }
}
