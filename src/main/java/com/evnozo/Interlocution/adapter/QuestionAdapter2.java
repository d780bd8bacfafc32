package com.evnozo.Interlocution.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IViewHolder;
import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.ReplyItem;
import com.evnozo.Interlocution.utils.DensityUtils;

import java.util.List;

/**
 * Questions waiting for the master's answer. A tap tells the listener which question was picked,
 * opens it, and tells the listener again once it is open.
 */
public class QuestionAdapter2 extends RecyclerView.Adapter<QuestionAdapter2.Holder> {

    public interface ItemListener {
        void onItemSelected(String questionId);

        void onDataChanged();
    }

    private final Activity activity;
    private final List<ReplyItem> items;
    private ItemListener itemListener;

    public QuestionAdapter2(Activity activity, List<ReplyItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /** Adds a page after the rows shown; clear() empties the list before a reload. */
    public void setData(List<ReplyItem> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ReplyItem item = items.get(position);
        Glide.with(activity).load(item.getAvatar()).into(holder.avatar);
        holder.name.setText(item.getNickname());
        holder.content.setText(item.getContent());
        holder.date.setText(item.getDate());
        holder.price.setText(DensityUtils.formatPrice(item.getPrice() / 100.0));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemSelected(item.getId());
                }
                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                intent.putExtra("postId", item.getId());
                activity.startActivity(intent);
                if (itemListener != null) {
                    itemListener.onDataChanged();
                }
            }
        });
    }

    static class Holder extends IViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView date;
        final TextView price;

        Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.ivAvatar);
            name = view.findViewById(R.id.tvName);
            content = view.findViewById(R.id.tvContent);
            date = view.findViewById(R.id.tvDate);
            price = view.findViewById(R.id.tvPrice);
        }
    }
}
