/*
 * Shows a bottom-anchored, full-width list of CategoryItem rows and reports the tapped row to an
 * optional listener. The constructor sizes the window first and then wires the RecyclerView, the
 * adapter and a divider. The inner adapter keeps no copy of the categories list. It reads the
 * dialog's list directly for row count and binding, so rows follow that list's current contents. A
 * tap dismisses the dialog and then calls OnCategorySelectListener with the row position and item.
 */
package com.tordavel.app.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.tordavel.app.R;
import com.tordavel.app.option.CategoryItem;
import com.tordavel.app.util.DividerItemDecoration;

import java.util.List;

public class CategoryDialog extends BaseDialog {

    private CategoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Held by reference and read by the adapter at count and bind time; it is never copied here.
     */
    private List<CategoryItem> categories;

    /**
     * Optional; while it is null, a tap only dismisses the dialog.
     */
    private OnCategorySelectListener listener;

    /**
     * Uses the bottom_dialog style for the given list.
     */
    public CategoryDialog(Context context, List<CategoryItem> list) {
        this(context, R.style.bottom_dialog,  list);
    }

    public CategoryDialog(Context context, int themeResId, List<CategoryItem> categories) {
        super(context, themeResId);

        // The content view must be set before findViewById below can find the list.
        setContentView(R.layout.dialog_select_category);
        Window window = getWindow();
        // Anchors the window at the bottom and stretches it to full width, with height following
        // the list content.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.categories = categories;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // With no item animator, row changes are not animated. With a fixed size, adapter content
        // changes do not relayout the RecyclerView itself.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CategoryAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL, R.color.splite_color));
    }

    public void setOnCategorySelectListener(OnCategorySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bind-time position together with the item at that position.
     */
    public interface OnCategorySelectListener {
        void onCategorySelected(int position, CategoryItem category);
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        private Context context;

        public CategoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder,final int position) {
            final CategoryItem item = categories.get(position);
            holder.titleView.setText(item.getTitle());
            // A row whose title equals the localized cancel string gets other_color; an explicit
            // text colour set below still overrides it.
            if (item.getTitle().equals(context.getString(R.string.cancel))) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.other_color));
            }
            // INVALID_POSITION (-1) means the item has no icon; any other value is used as a
            // drawable resource and the icon view is shown.
            if (item.getIconResource() != AdapterView.INVALID_POSITION) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.getIconResource());
            }
            // The same -1 marker means no text colour; any other value is read as a colour
            // resource.
            if(item.getTextColorResource()!=AdapterView.INVALID_POSITION){
                holder.titleView.setTextColor(
                        context.getResources().getColor(item.getTextColorResource()));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs. The position passed is the
                    // one captured when the row was bound.
                    dismiss();
                    if(null!=listener)
                        listener.onCategorySelected(position,categories.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is read live from the shared list on each call.
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView iconView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_name);
                iconView = (ImageView) itemView.findViewById(R.id.iv_image);
            }
        }
    }
}
