/*
 * Builds a 106 dp wide, focusable popup that lists seven fixed number options, each a localized
 * phrase paired with a number. showAbove places it near the bottom-right of the window. Picks go
 * to the NumberAdapter listener set through setOnItemClickListener.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tordavel.app.R;
import com.tordavel.app.adapter.NumberAdapter;
import com.tordavel.app.option.LoveWordOption;
import com.tordavel.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择数字
 */
public class SelectNumberPopupwindow extends PopupWindow {

    private View contentView;
    private NumberAdapter adapter;
    private RecyclerView recyclerView;

    public SelectNumberPopupwindow(Context context) {

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_select_number, null);
        setContentView(contentView);

        setWidth(DensityUtil.dp2px(106.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);

        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NumberAdapter(context, buildOptions(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示
     */
    public void showAbove(View anchor) {
        // Position is measured from the window's bottom-right corner, not from where the anchor
        // sits. x is 10 dp in from the right edge. y is the anchor's measured height plus 30 dp,
        // counted up from the bottom, so an anchor 100 px tall yields 100 px plus the pixel value
        // of 30 dp. An anchor that has not been measured contributes 0.
        showAtLocation(anchor, Gravity.RIGHT | Gravity.BOTTOM, DensityUtil.dp2px(10.0F), anchor.getMeasuredHeight() + DensityUtil.dp2px(30.0F));
    }

    /**
     * 构建数字选项
     */
    public List<LoveWordOption> buildOptions(Context context) {
        // The adapter receives the options in this order, largest value first, from 1314 down to
        // 1.
        List<LoveWordOption> items = new ArrayList<>();
        items.add(new LoveWordOption(context.getString(R.string.one_whole_life), 1314));
        items.add(new LoveWordOption(context.getString(R.string.i_love_you), 520));
        items.add(new LoveWordOption(context.getString(R.string.embrace), 188));
        items.add(new LoveWordOption(context.getString(R.string.good_luck), 66));
        items.add(new LoveWordOption(context.getString(R.string.miss_you), 30));
        items.add(new LoveWordOption(context.getString(R.string.perfect), 10));
        items.add(new LoveWordOption(context.getString(R.string.wholeheartedly), 1));
        return items;
    }

    /**
     * 设置点击事件监听
     */
    public void setOnItemClickListener(NumberAdapter.OnNumberSelectListener listener) {
        // The adapter is created in the constructor, so this can be called any time after
        // construction.
        adapter.setListener(listener);
    }
}
