/*
 * Displays comment options as toggles whose selection state lives in each CommentOption of the
 * list held by reference, not in the views. A tap flips isSelect on the model, rebinds that one
 * row, then tells an optional CommentOptionClickListener. getSelectedOptions later reads the same
 * objects to build an id string for the selected ones.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.CommentOption;
import com.tordavel.app.R;

import java.util.ArrayList;
import java.util.List;

public class CommentOptionAdapter extends RecyclerView.Adapter<CommentOptionAdapter.CommentOptionViewHolder> {
    private Context context;
    private List<CommentOption> commentOptions;

    public CommentOptionAdapter(Context context, List<CommentOption> commentOptions) {
        this.context = context;
        this.commentOptions = commentOptions;

        // A null list becomes empty so getItemCount and getSelectedOptions work without null checks.
        if (this.commentOptions == null) {
            this.commentOptions = new ArrayList<>();
        }
    }

    @Override
    public CommentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_option, null);
        CommentOptionViewHolder holder = new CommentOptionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentOptionViewHolder holder, final int position) {
        CommentOption option = commentOptions.get(position);

        holder.content.setText(option.getContent());
        // Each branch sets both the selected flag and the text color, so a recycled row cannot
        // keep the other state's look.
        if (option.isSelect()) {
            holder.content.setSelected(true);
            holder.content.setTextColor(context.getResources().getColor(R.color.mainColor));
        } else {
            holder.content.setSelected(false);
            holder.content.setTextColor(context.getResources().getColor(R.color.other_color));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is flipped first and then notifyItemChanged is called, so
                // onBindViewHolder redraws this row from the new state; the listener is told
                // afterwards.
                commentOptions.get(position).setSelect(!commentOptions.get(position).isSelect());
                notifyItemChanged(position);

                if (clickListener != null) {
                    clickListener.onOptionClick(position);
                }
            }
        });
    }

    /**
     * Joins the ids of the selected options in list order, each followed by a comma: options with
     * ids 3 and 7 selected give "3,7,", trailing comma included, and no selection gives an empty
     * string.
     */
    public String getSelectedOptions() {
        String ids = "";

        if (commentOptions == null) {
            return "";
        }

        for (int i = 0; i < commentOptions.size(); i++) {
            if (commentOptions.get(i).isSelect()) {
                ids = ids + commentOptions.get(i).getId() + ",";
            }
        }

        return ids;
    }

    @Override
    public int getItemCount() {
        return commentOptions.size();
    }

    public class CommentOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView content;

        public CommentOptionViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * The listener is optional; taps still toggle the selection when it is null.
     */
    private CommentOptionClickListener clickListener;

    public void setClickListener(CommentOptionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface CommentOptionClickListener {
        void onOptionClick(int position);
    }
}
