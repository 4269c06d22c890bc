/*
 * Supplies ViewPager pages, one ImageView per Album, built fresh in instantiateItem and added
 * straight to the container. The view itself is returned as the page key, so isViewFromObject
 * compares by identity and destroyItem casts the key back to a View to remove it. The page count
 * follows the list held by reference, and a tap on a page reports its position to an optional
 * PageClickListener.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.Album;
import com.tordavel.app.R;

import java.util.List;

public class AlbumPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Album> albums;
    private ImageLoader imageLoader;
    private PageClickListener pageClickListener;

    public AlbumPagerAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
        imageLoader = new ImageLoader(-1);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the whole page, cropping whichever side of the image is too long.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = albums.get(position).getImage_url();
        // A non-empty URL is loaded with bg_user_detail passed as the default; an empty one sets
        // that same resource directly, so a page shows an image in both cases.
        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url, imageView, R.mipmap.bg_user_detail);
        } else {
            imageView.setImageResource(R.mipmap.bg_user_detail);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageClickListener != null) {
                    pageClickListener.onPageClick(position);
                }
            }
        });
        // The view is added to the container before it is returned, because ViewPager treats the
        // returned object as the page and destroyItem later removes that same view.
        container.addView(imageView);

        return imageView;
    }

    public void setPageClickListener(PageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    public interface PageClickListener {
        void onPageClick(int position);
    }
}
