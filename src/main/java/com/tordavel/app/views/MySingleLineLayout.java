/*
 * Lays children out on a single row, with one child acting as the remark that gets whatever width
 * the others leave: the first child when the custom_gravity attribute is 1, otherwise the last.
 * onMeasure measures the other children at their natural size (a progress_status child is capped
 * at 20dp) and subtracts their widths, margins and horizontal padding from the offered width; the
 * remark is then measured with the remainder as its maximum. The layout's height comes from the
 * remark alone. onLayout puts the remark at its edge and the others beside it, centred on the
 * remark's height. In the right-anchored mode a child's own gravity can pin it to the top or
 * bottom instead.
 */
package com.tordavel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tordavel.app.R;
import com.tordavel.app.util.DensityUtil;

/**
 * 说明:定制单行的布局
 */
public class MySingleLineLayout extends ViewGroup {


    /**
     * Read from custom_gravity with default 0; 1 selects the left-anchored mode and any other
     * value the right-anchored one.
     */
    private int gravity;

    /**
     * XML-inflated children get the nested LayoutParams, which also read each child's
     * custom_gravity.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    /**
     * Children added in code get the nested LayoutParams too, since measure and layout cast to it.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the incoming params already carry them; the new params' gravity
        // stays -1.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * Returning false for any other type makes addView convert the params through
     * generateLayoutParams(p) first.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public MySingleLineLayout(Context context) {
        this(context, null);
    }


    public MySingleLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same styleable is read here for the layout and again in LayoutParams for each child.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.sigleLine);
        gravity = attributes.getInt(R.styleable.sigleLine_custom_gravity, 0); //获取XML标的属性
        attributes.recycle();// 一定会做这个调用
    }

    /**
     * 重写布局方式
     *
     * @param changed boolean：  这个View的大小是否有变化了
     * @param l       int：      当前View最左边的像素坐标
     * @param t       int：      当前View最顶边的像素坐标
     * @param r       int：      当前View最右边的像素坐标
     * @param b       int：      当前View底下边的像素坐标
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 1: 第一个元素居左
        if(gravity == 1){
            int childX = 0; //x坐标
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
                // The first child is the remark; it sits at left padding plus its left margin, and
                // its height becomes the centring reference.
                if (i == 0) {
                    height = childView.getMeasuredHeight();
                    childView.layout(getPaddingLeft() + params.leftMargin, getPaddingTop(), getPaddingLeft() + params.leftMargin + childView.getMeasuredWidth(), getPaddingTop() + childView.getMeasuredHeight());
                } else {
                    // Centres on the remark's height, e.g. remark 60 and child 20 gives top 20; a
                    // child taller than the remark gets a negative top.
                    int top = (height-childView.getMeasuredHeight())/2;
                    childView.layout(childX, getPaddingTop() + params.topMargin+top, childView.getMeasuredWidth() + childX, getPaddingTop() + childView.getMeasuredHeight() + params.topMargin+top);
                }
                // With left padding 10, margins 4 and 4 and a remark 100 wide, the second child
                // starts at x 118.
                childX += childView.getMeasuredWidth() + getPaddingLeft() + params.leftMargin + params.rightMargin;
            }
        }else {
            int childX = 0;
            int height = 0;
            //第一个元素居右
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View childView = getChildAt(i);
                if (childView.getVisibility() == GONE) continue;
                LayoutParams params = (LayoutParams) childView.getLayoutParams();
                if (i == getChildCount() - 1) {
                    height = childView.getMeasuredHeight();
                    childView.layout(getWidth() - (getPaddingLeft() + params.leftMargin + childView.getMeasuredWidth()), getPaddingTop(), getWidth() + params.rightMargin, getPaddingTop() + childView.getMeasuredHeight());
                } else {
                    // Default per-child gravity (-1) centres on the remark's height.
                    int top = (height-childView.getMeasuredHeight())/2;//相对与父view 居中
                    // Per-child gravity 4 aligns the child to the layout's bottom and 3 to its
                    // top; both are honoured only in this mode.
                    if(params.gravity == 4){
                        top = getMeasuredHeight()-childView.getMeasuredHeight();//相对与父view 居底
                    }else if(params.gravity == 3){
                        top = 0;//相对与父view 居顶
                    }
                    // The right edge is the width minus childX minus the right margin, so each
                    // child sits left of those already placed.
                    childView.layout(getWidth() - childX - childView.getMeasuredWidth() - params.rightMargin, getPaddingTop() + params.topMargin+top, getWidth() - childX - params.rightMargin, getPaddingTop() + childView.getMeasuredHeight() + params.topMargin+top);
                }
                // Each step includes both horizontal paddings as well as the child's margins.
                childX += childView.getMeasuredWidth() + params.leftMargin + params.rightMargin + getPaddingLeft() + getPaddingRight();
            }

        }

    }

    /**
     * @param widthMeasureSpec  父类
     * @param heightMeasureSpec 父类
     *                          可用空间减去所有的信息展示控件的空间为留给备注的  备注是第一个
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The budget starts from the full offered size whatever the spec's mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        //申请一个没有大小 没有模式的
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The progress_status child may be at most 20dp in each direction.
        int progress_remaing = DensityUtil.dp2px(20.0F);
        int spec_progress = MeasureSpec.makeMeasureSpec(progress_remaing, MeasureSpec.AT_MOST);
        View rmarkView = null;
        if (gravity == 1) {
            //告诉孩子们  我有多大地方 你们看着办  传入一个有大小，模式为 MeasureSpec.AT_MOST 给孩子量
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
                // The remark only reserves its margins here; it is measured last with whatever
                // width is left.
                if (i == 0) {
                    rmarkView = childView;
                    width -= (params.leftMargin + params.rightMargin);
                    continue;
                }
                // GONE children take no width.
                if (childView.getVisibility() == View.GONE) continue;
                if (childView.getId() == R.id.progress_status) {
                    childView.measure(spec_progress, spec_progress);
                } else {
                    childView.measure(childSpec, childSpec);
                }
                // E.g. width 400, paddings 8 and 8, and a child 50 wide with margins 4 and 4 leave
                // 400 - 74 = 326.
                width -= (childView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin);
            }
        } else {
            //告诉孩子们  我有多大地方 你们看着办  传入一个有大小，模式为 MeasureSpec.AT_MOST 给孩子量
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View childView = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
                if (i == getChildCount() - 1) {
                    rmarkView = childView;
                    width -= (params.leftMargin + params.rightMargin);
                    continue;
                }
                if (childView.getVisibility() == View.GONE) continue;
                if (childView.getId() == R.id.progress_status) {
                    childView.measure(spec_progress, spec_progress);
                } else {
                    childView.measure(childSpec, childSpec);
                }
                width -= (childView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin);
            }
        }
        //量备注
        rmarkView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childSpec);
        // Only the remark's height counts, so a taller sibling is not reflected in the layout's
        // height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingBottom() + getPaddingTop() + rmarkView.getMeasuredHeight());
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }


    /**
     * Margin params plus a per-child gravity: -1 by default (centred), 3 for top, 4 for bottom.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = -1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray attributes = c.obtainStyledAttributes(attrs, R.styleable.sigleLine);
            // -1 is the default when the attribute is absent; 0 is the default for the layout's
            // own gravity.
            gravity = attributes.getInt(R.styleable.sigleLine_custom_gravity, -1); //获取XML标的属性 默认居中
            attributes.recycle();// 一定会做这个调用
        }

        /**
         * Params built by this and the two copy constructors keep gravity -1.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

    }


}
