/*
 * Shows a list of LoveWordOption texts and reports which one the user taps. Each bind sets the
 * option's text and attaches a click handler. The handler passes the bound position and option to
 * the OnNumberSelectListener, if one has been set through setListener. Selection is not tracked
 * here; the listener decides what a tap means.
 */
package com.tordavel.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavel.app.R;
import com.tordavel.app.option.LoveWordOption;

import java.util.List;

public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.NumberViewHolder> {

    private Context context;
    private List<LoveWordOption> numbers;
    /**
     * Optional and replaceable at any time; taps made while it is null are ignored.
     */
    private OnNumberSelectListener listener;

    public NumberAdapter(Context context, List<LoveWordOption> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public NumberViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_number, parent, false);
        NumberViewHolder holder = new NumberViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(NumberViewHolder holder, final int position) {

        final LoveWordOption option = numbers.get(position);
        holder.contentText.setText(option.getText());
        // The option and position are captured at bind time, so the callback receives the item
        // this holder showed when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check happens when the row is tapped, not when it is bound, so a listener
                // set after binding still receives taps.
                if (listener != null) {
                    listener.onNumberSelected(position, option);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    public void setListener(OnNumberSelectListener listener) {
        this.listener = listener;
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {

        private TextView contentText;

        public NumberViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Called with the tapped index and the option at that index.
     */
    public interface OnNumberSelectListener {
        void onNumberSelected(int position, LoveWordOption val);
    }
}
