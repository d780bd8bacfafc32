/*
 * Keeps the feedback messages in one list sorted by ascending id with no id twice, so the screen
 * can ask the server for older or newer messages using getFirstId or getLastId and hand any batch,
 * in any order, to addFeedbacks. Each bind picks the row's side and the reply prefix from isReply
 * alone.
 */
package com.evnozo.Interlocution.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.Feedback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The feedback conversation, oldest first: the user's messages on the right, replies on the left. */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.Holder> {

    private final Context context;
    private final List<Feedback> items = new ArrayList<>();

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    /** The id of the oldest message shown, 0 when none is. */
    public int getFirstId() {
        return items.isEmpty() ? 0 : items.get(0).getId();
    }

    /** The id of the newest message shown, 0 when none is. */
    public int getLastId() {
        return items.isEmpty() ? 0 : items.get(items.size() - 1).getId();
    }

    public void addFeedback(Feedback feedback) {
        addFeedbacks(Collections.singletonList(feedback));
    }

    /** Adds messages not shown yet, keeping the list in id order. */
    public void addFeedbacks(List<Feedback> feedbacks) {
        // Each message is placed by a linear scan for the first shown id not smaller than its own;
        // for example, with ids 3, 5, 9 shown, adding 7 stops at index 2 and lands between 5 and
        // 9, adding 5 stops at index 1 and is skipped, and adding 12 reaches the end and is
        // appended.
        for (Feedback feedback : feedbacks) {
            int at = 0;
            while (at < items.size() && items.get(at).getId() < feedback.getId()) {
                at++;
            }
            if (at < items.size() && items.get(at).getId() == feedback.getId()) {
                continue;
            }
            items.add(at, feedback);
        }
        // Called once after the whole batch, even when every message was already shown, so all
        // rows are redrawn rather than only the inserted ones.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Feedback feedback = items.get(position);
        ((LinearLayout) holder.itemView).setGravity(feedback.isReply() ? Gravity.START : Gravity.END);
        holder.content.setText(feedback.isReply() ? "客服：" + feedback.getContent() : feedback.getContent());
        holder.time.setText(feedback.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView time;

        Holder(View view) {
            super(view);
            content = view.findViewById(R.id.tv_content);
            time = view.findViewById(R.id.tv_time);
        }
    }
}
