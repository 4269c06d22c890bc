/*
 * Shows one cover image per user from a UserListPresenter4, using the same item_tik_tok row as the
 * thumbnail strip. Binding picks the image in order of preference: the cover video's image, then
 * the cover photo, then the bundled bg_user_detail drawable. The presenter supplies both the user
 * at each position and the list that sets the item count.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.presenter.UserListPresenter4;

public class UserCoverAdapter extends RecyclerView.Adapter<UserCoverAdapter.CoverViewHolder> {


    private UserListPresenter4 dataSource;
    private Context context;
    private ImageLoader imageLoader;

    public UserCoverAdapter(UserListPresenter4 dataSource, Context context) {
        this.dataSource = dataSource;
        this.context = context;
        imageLoader = new ImageLoader(R.mipmap.icon_home_default);
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CoverViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, parent, false);
        CoverViewHolder holder = new CoverViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(CoverViewHolder holder, int position) {
        User user = dataSource.getUser(position);

        // With no video image the photo cover is tried next; every path sets the ImageView, so a
        // recycled row is always redrawn.
        if (TextUtils.isEmpty(user.getCover_video_image_url())) { //封面照片
            if (!TextUtils.isEmpty(user.getCover_url())) {
                imageLoader.displayImage(user.getCover_url(), holder.thumb,
                        R.mipmap.bg_user_detail);
            } else {
                // Neither URL is present, so the bundled background is shown directly without
                // starting a load.
                holder.thumb.setImageResource(R.mipmap.bg_user_detail);
            }
        } else {
            // The placeholder bg_user_detail passed here overrides the loader's icon_home_default
            // for this call.
            imageLoader.displayImage(user.getCover_video_image_url(), holder.thumb,
                    R.mipmap.bg_user_detail);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getUsers().size();
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;

        CoverViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
        }
    }
}
