/*
 * Shows withdrawal history from a WithdrawHistoryPresenter: each row has the creation date, the
 * amount, and the status text colored by status code, plus a divider hidden on the last row. Rows
 * have no click handling, and rows and count are read from the presenter on every bind.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.WithdrawHistory;
import com.tordavel.app.R;
import com.tordavel.app.presenter.WithdrawHistoryPresenter;
import com.tordavel.app.util.DateFormatUtil;

public class WithdrawHistoryAdapter extends RecyclerView.Adapter<WithdrawHistoryAdapter.WithdrawHistoryViewHolder> {
    private Context context;
    private WithdrawHistoryPresenter presenter;

    public WithdrawHistoryAdapter(Context context, WithdrawHistoryPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public WithdrawHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_withdrawal_history, null);
        WithdrawHistoryViewHolder holder = new WithdrawHistoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawHistoryViewHolder holder, int position) {
        WithdrawHistory history = presenter.getHistory(position);

        // created_at is multiplied by 1000L in long arithmetic and formatted as full date with
        // hours and minutes.
        holder.date.setText(DateFormatUtil.formatDateByPattern(history.getCreated_at() * 1000L, "yyyy-MM-dd HH:mm"));
        holder.amount.setText(history.getAmount());
        holder.status.setText(history.getStatus_text());
        // Status codes map to colors: 0 gives other_color, 1 withdrawable_color, 2 and 3
        // color_red, and 4 have_remitted_color. Any other code sets no color, so the view keeps
        // the color it last had.
        if (history.getStatus() == 0) {
            holder.status.setTextColor(context.getResources().getColor(R.color.other_color));
        } else if (history.getStatus() == 1) {
            holder.status.setTextColor(context.getResources().getColor(R.color.withdrawable_color));
        } else if (history.getStatus() == 2) {
            holder.status.setTextColor(context.getResources().getColor(R.color.color_red));
        } else if (history.getStatus() == 3) {
            holder.status.setTextColor(context.getResources().getColor(R.color.color_red));
        } else if (history.getStatus() == 4) {
            holder.status.setTextColor(context.getResources().getColor(R.color.have_remitted_color));
        }
        // The divider is hidden only on the final row: with 3 entries, position 2 hides it.
        if (position == presenter.getHistories().size() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return presenter.getHistories().size();
    }

    public class WithdrawHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView amount;
        private TextView status;
        private View line;

        public WithdrawHistoryViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_time);
            amount = itemView.findViewById(R.id.tv_amount);
            status = itemView.findViewById(R.id.tv_state);
            line = itemView.findViewById(R.id.view_line);
        }
    }
}
