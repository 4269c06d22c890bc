/*
 * Lists diamond income records from DiamondHistoryPresenter. Each row shows the amount, a status
 * label colored by status code, a formatted timestamp and a description chosen by operate_type.
 * For gift, chat, dialog and contact-view records, the description is a localized format string
 * filled with font-colored HTML fragments and rendered through Html.fromHtml. Any other type shows
 * the record's plain description. The last row hides its divider.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.DiamondHistory;
import com.tordavel.app.R;
import com.tordavel.app.presenter.DiamondHistoryPresenter;
import com.tordavel.app.util.DateFormatUtil;

public class IncomeHistoryAdapter extends RecyclerView.Adapter<IncomeHistoryAdapter.IncomeViewHolder> {

    private Context context;
    private DiamondHistoryPresenter dataSource;

    public IncomeHistoryAdapter(Context context, DiamondHistoryPresenter dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }


    @Override
    public IncomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_income_history, null);
        return new IncomeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(IncomeViewHolder holder, final int position) {
        DiamondHistory diamondHistory = dataSource.getHistory(position);
        // The amount and the diamonds string are joined directly with no space; for example, 50 is
        // followed immediately by that string.
        holder.diamondsText.setText(diamondHistory.getDiamond() + context.getString(R.string.diamonds));
        holder.statusText.setText(diamondHistory.getStatus_text());
        // Each branch calls equals on getOperate_type, so every record needs a non-null
        // operate_type.
        if(diamondHistory.getOperate_type().equals("receive_gift")) {
            // The sender name and the gift text are wrapped in two different font colors before
            // being placed into the format string. The tags stay intact through String.format and
            // are interpreted afterwards by Html.fromHtml.
            String str = "<font color=\"#72C7F6\">";
            String str1 = "</font>";
            String str2 = "<font color=\"#333333\">";
            String str3 = "</font>";
            // For example, gift name Rose and num 3 make the second argument the text Rose*3
            // inside its font tag.
            String str4 = String.format(context.getResources().getString(R.string.accept_gift_name_number), str + diamondHistory.getSender_nickname() + str1,
                    str2+ diamondHistory.getGift_name() + "*" + diamondHistory.getNum() + str3);
            holder.incomeText.setText(Html.fromHtml(str4));
        }
        else if(diamondHistory.getOperate_type().equals("chat")) {
            String str = "<font color=\"#72C7F6\">";
            String str1 = "</font>";
            // Only the colored sender name is inserted; the surrounding wording comes from the
            // and_xx_chat resource.
            String str_content = String.format(context.getResources().getString(R.string.and_xx_chat), str + diamondHistory.getSender_nickname() + str1);
            holder.incomeText.setText(Html.fromHtml(str_content));
        }
        else if(diamondHistory.getOperate_type().equals("dialog")) {
            String str = "<font color=\"#72C7F6\">";
            String str1 = "</font>";
            String str_content = String.format(context.getResources().getString(R.string.and_xx_voice), str +diamondHistory.getSender_nickname()  + str1);
            holder.incomeText.setText(Html.fromHtml(str_content));
        }
        else if(diamondHistory.getOperate_type().equals("view_contact")) {
            // For view_contact, only the two contact types listed set text. Any other contact type
            // leaves incomeText as a recycled holder last had it, and the contact type must be
            // non-null.
            if(diamondHistory.getContact_type().equals("qq")) {
                String str = "<font color=\"#72C7F6\">";
                String str1 = "</font>";
                String str_content = String.format(context.getResources().getString(R.string.xx_find_qq), str + diamondHistory.getSender_nickname() + str1);
                holder.incomeText.setText(Html.fromHtml(str_content));
            }
            else if(diamondHistory.getContact_type().equals("weixin")) {
                String str = "<font color=\"#72C7F6\">";
                String str1 = "</font>";
                String str_content = String.format(context.getResources().getString(R.string.xx_find_weixin), str + diamondHistory.getSender_nickname() + str1);
                holder.incomeText.setText(Html.fromHtml(str_content));
            }
        }
        else {
            // Any operate_type not matched above falls back to the record's own description,
            // without HTML.
            holder.incomeText.setText(diamondHistory.getDescription());
        }

        // Statuses 0, 1 and 2 each choose a color. Any other value keeps the color the recycled
        // view already had.
        if (diamondHistory.getStatus() == 0) {
            //可提现
            holder.statusText.setTextColor(context.getResources().getColor(R.color.withdrawable_color));
        } else if (diamondHistory.getStatus() == 1) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.body_color));
        }else if(diamondHistory.getStatus() == 2){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.other_color));

        }
        // created_at is passed unconverted and rendered as a two-digit year, month and day
        // followed by 24-hour time.
        holder.timeText.setText(DateFormatUtil.formatTimestamp(diamondHistory.getCreated_at(), "yy-MM-dd HH:mm"));
        // Only the last row, position size - 1, hides its divider; with 4 rows that is position 3.
        // The else branch restores the divider on reused holders.
        if (position == dataSource.getHistories().size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public int getItemCount() {
        return dataSource.getHistories().size();
    }

    /**
     * Caches the row's text views and divider from item_income_history.
     */
    public class IncomeViewHolder extends RecyclerView.ViewHolder {

        private View divider;
        private TextView incomeText, diamondsText, statusText, timeText;

        public IncomeViewHolder(View itemView) {
            super(itemView);
            incomeText = (TextView) itemView.findViewById(R.id.tv_income_item);
            diamondsText = (TextView) itemView.findViewById(R.id.tv_diamonds_number);
            statusText = (TextView) itemView.findViewById(R.id.tv_state);
            divider = itemView.findViewById(R.id.view_line);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
