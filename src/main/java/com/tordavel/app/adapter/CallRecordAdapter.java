/*
 * Shows call history from a CallRecordPresenter2: for each record the time, a formatted duration,
 * a tip text, the other party's avatar and nickname, and an icon that shows whether the current
 * user placed the call. The current user comes from presenter.getCurrentUser() and is compared by
 * id, both to pick the other party and to choose the icon. A tap on a row asks the presenter to
 * call that user, while a tap on the avatar asks it to delete the record. Rows and count are read
 * from the presenter at each bind.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.tordavel.app.presenter.CallRecordPresenter2;
import com.tordavel.app.util.AppUiUtils;
import com.tordavel.app.util.DateFormatUtil;

public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordAdapter.CallRecordViewHolder> {
    private Context context;
    private ImageLoader imageLoader;
    private CallRecordPresenter2 presenter;

    public CallRecordAdapter(Context context, CallRecordPresenter2 presenter) {
        this.context = context;
        this.presenter = presenter;

        imageLoader = new ImageLoader(-1);
    }

    @NonNull
    @Override
    public CallRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_call_record, null);
        CallRecordViewHolder holder = new CallRecordViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CallRecordViewHolder holder, int position) {
        CallRecord record = presenter.getRecord(position);

        // created_at is multiplied by 1000L, so the product is computed as a long and cannot
        // overflow an int; it is then formatted as month-day and time.
        holder.time.setText(DateFormatUtil.formatDateByPattern(record.getCreated_at() * 1000L, "MM-dd HH:mm:ss"));

        // Durations take three forms: under 60 goes in as the raw count (45 gives 45); under 3600
        // splits into minutes and seconds (125 gives 2 and 5); anything larger gives hours and
        // minutes, dropping leftover seconds (3725 gives 1 hour and (3725 - 3600) / 60 = 2
        // minutes).
        if (record.getDuration() < 60) {
            holder.duration.setText(context.getString(R.string.call_duration_second, record.getDuration()));
        } else if (record.getDuration() >= 60 && record.getDuration() < 60 * 60) {
            long minutes = record.getDuration() / 60;
            long seconds = record.getDuration() % 60;
            holder.duration.setText(context.getString(R.string.call_duration_minute, minutes, seconds));
        } else {
            long hour = record.getDuration() / (60 * 60);
            long minutes = (record.getDuration() - hour * 60 * 60) / 60;
            holder.duration.setText(context.getString(R.string.call_duration_hour, hour, minutes));
        }

        holder.tip.setText(record.getTip());

        // Chooses the other party: when the sender's id equals the current user's id the receiver
        // is shown, and otherwise the sender is. The sender's getId() is dereferenced, so it must
        // be non-null.
        User user = record.getSender();
        if (user.getId().equals(presenter.getCurrentUser().getId())) {
            user = record.getReceiver();
        }

        // The default avatar is set before any load, so a recycled row never shows the previous
        // person; an empty URL skips the load and leaves that default in place.
        holder.avatar.setImageResource(AppUiUtils.getDefaultAvatarResource(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar, AppUiUtils.getDefaultAvatarResource(user.getSex()));
        }

        holder.nickname.setText(user.getNickname());

        // A record sent by the current user gets icon_call_voice; every other record gets
        // icon_accept_voice.
        if (record.getSender().getId().equals(presenter.getCurrentUser().getId())) {
            holder.callIcon.setImageResource(R.mipmap.icon_call_voice);
        } else {
            holder.callIcon.setImageResource(R.mipmap.icon_accept_voice);
        }

        // The divider is hidden only on the last record, using INVISIBLE so it keeps its space.
        if (position == presenter.getRecords().size() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // The row click uses the position captured at bind time to tell the presenter which
        // record's user to call.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.callUser(position);
            }
        });

        // The avatar has its own listener, so a tap on it runs deleteRecord and not the row's
        // callUser.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteRecord(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return presenter.getRecords().size();
    }

    public class CallRecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView callIcon;
        private ImageView avatar;
        private TextView nickname;
        private TextView duration;
        private TextView time;
        private TextView tip;
        private View line;

        public CallRecordViewHolder(View itemView) {
            super(itemView);
            callIcon = itemView.findViewById(R.id.iv_call);
            avatar = itemView.findViewById(R.id.iv_avatar);
            nickname = itemView.findViewById(R.id.tv_nickname);
            duration = itemView.findViewById(R.id.tv_call_duration_minute);
            time = itemView.findViewById(R.id.tv_time);
            tip = itemView.findViewById(R.id.tv_expenditure_diamonds);
            line = itemView.findViewById(R.id.view_line);
        }
    }
}
