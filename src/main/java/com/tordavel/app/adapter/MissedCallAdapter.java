/*
 * Shows missed-call records from CallRecordPresenter, one row per CallRecord. Each row has the
 * sender's avatar and nickname, the record's description, a friendly time and the record's online
 * status. A row tap calls showRecordMenu and an avatar tap calls openRecord, both with the bound
 * position. The last row hides its divider.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.CallRecord;
import com.app.model.protocol.bean.User;
import com.tordavel.app.R;
import com.tordavel.app.presenter.CallRecordPresenter;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;

public class MissedCallAdapter extends RecyclerView.Adapter<MissedCallAdapter.MissedCallViewHolder> {

    private Context context;
    private ImageLoader imageLoader;
    private CallRecordPresenter dataSource;

    public MissedCallAdapter(Context context, CallRecordPresenter dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new ImageLoader(-1);
    }


    @Override
    public MissedCallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_missed_call, null);
        MissedCallViewHolder holder = new MissedCallViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MissedCallViewHolder holder, final int position) {
        CallRecord record = dataSource.getRecord(position);
        // The sender is used without a null check, so every record needs a non-null sender.
        User user = record.getSender();
        // The generic default avatar is set first and stays when the URL is empty. When there is a
        // URL, the loader falls back to the sex-based default instead.
        holder.avatarView.setImageResource(R.mipmap.icon_default_avatar);
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatarView, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        }
        holder.callTypeText.setText(record.getDescription());
        holder.nicknameText.setText(user.getNickname());
        // created_at is in seconds and is converted to milliseconds in long arithmetic before
        // formatting.
        holder.timeText.setText(DateFormatUtil.formatFriendlyDate(record.getCreated_at() * 1000L, this.context));
        // Only the final row, position size - 1, hides the divider. The else branch restores it on
        // a reused holder.
        if (position == dataSource.getRecords().size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        //更新user的状态
        AppUiUtils.setStatusIndicator(holder.stateText, record.getOnline_status());
        // Both the indicator and this text come from the record's own online fields, not from the
        // sender User.
        holder.stateText.setText(record.getOnline_status_text());

        // The row and the avatar are separate tap targets: a tap on the avatar goes to openRecord,
        // and a tap anywhere else goes to showRecordMenu.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.showRecordMenu(position);
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.openRecord(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one row per record, read live from the presenter on each call.
        return dataSource.getRecords().size();
    }

    /**
     * Caches the row's views from item_missed_call.
     */
    public class MissedCallViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nicknameText;
        private TextView callTypeText;
        private TextView timeText;
        private View divider;
        private TextView stateText;

        public MissedCallViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            callTypeText = (TextView) itemView.findViewById(R.id.tv_call_type);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            divider = itemView.findViewById(R.id.view_line);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
