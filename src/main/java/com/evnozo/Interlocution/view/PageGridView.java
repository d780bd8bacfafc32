/*
 * Lays items out four to a row using a RecyclerView with a GridLayoutManager and an inline adapter
 * over the items list. setItems replaces the list and rebinds everything. Each bind hands the
 * cell's image view and the whole cell to the item, sets the item's title as the content
 * description, and reports taps to the listener.
 */
package com.evnozo.Interlocution.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.Interlocution.R;

import java.util.ArrayList;
import java.util.List;

/** A grid of items (four to a row) that draw themselves into the item_page_grid cell; a tap reports the position. */
public class PageGridView extends RecyclerView {

    /** An item of the grid: its picture, its title (the cell's description) and its texts. */
    public interface GridItem {
        void loadImage(Context context, ImageView view);

        String title();

        void bindView(View view);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Filled by copying the caller's entries, so later changes to the caller's list show only
     * after another setItems call.
     */
    private final List<GridItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 4));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The empty braces subclass RecyclerView.ViewHolder, which is abstract.
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_grid, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                GridItem item = items.get(position);
                // loadImage receives only the iv_item_img view. bindView then receives the whole
                // cell.
                item.loadImage(getContext(), holder.itemView.findViewById(R.id.iv_item_img));
                item.bindView(holder.itemView);
                holder.itemView.setContentDescription(item.title());
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // The position is read when the tap happens, so it stays correct after
                        // items shift. It is NO_POSITION (-1) if the item was removed.
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    /**
     * The list must be non-null.
     */
    public void setItems(List<? extends GridItem> list) {
        items.clear();
        items.addAll(list);
        // Rebinds every cell with no item animations.
        getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
