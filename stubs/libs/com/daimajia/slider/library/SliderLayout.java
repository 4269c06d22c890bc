// Stand-in for the daimajia SliderLayout: a ViewPager of slides that advances by itself while it has two or more.
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides sit in one list that the adapter reads directly; a second slide, or attaching while two
 * or more exist, starts a 4-second cycle, which stops itself once fewer than two remain and is
 * cancelled by removeAllSliders or detaching.
 */
public class SliderLayout extends FrameLayout {
    private static final long CYCLE_DELAY_MS = 4000;

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cycling = false;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (sliders.size() > 1) {
                // Wraps from the last slide back to the first, unlike the library, which pages
                // forward through an endless adapter.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % sliders.size(), true);
                handler.postDelayed(this, CYCLE_DELAY_MS);
            } else {
                cycling = false;
            }
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        if (sliders.size() > 1) {
            startCycle();
        }
    }

    public void removeAllSliders() {
        stopAutoCycle();
        sliders.clear();
        adapter.notifyDataSetChanged();
    }

    private void startCycle() {
        if (!cycling) {
            cycling = true;
            handler.postDelayed(cycleRunnable, CYCLE_DELAY_MS);
        }
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(cycleRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (sliders.size() > 1) {
            startCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoCycle();
        super.onDetachedFromWindow();
    }
}
