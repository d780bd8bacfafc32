/*
 * Shows the list it was given as avatar-and-nickname rows; it keeps that same list object, so the
 * caller's later changes show once the caller notifies the adapter. A tap starts HomepageActivity
 * for that row's user.
 */
package com.evnozo.Interlocution.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.HomepageActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.LiveUser;

import java.util.List;

/** The users one follows, as avatars with names in a row; a tap opens that user's homepage. */
public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.Holder> {

    private final Activity activity;
    private final List<LiveUser> users;

    public FollowAdapter(Activity activity, List<LiveUser> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_follow, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LiveUser user = users.get(position);
        holder.name.setText(user.getNickname());
        // The default avatar shows while the image loads, and dontAnimate stops a fade when a
        // reused row swaps one avatar for another.
        Glide.with(activity).load(user.getAvatar()).placeholder(R.drawable.default_avator).dontAnimate().into(holder.avatar);
        // The listener is set again on every bind, so a reused row opens the user now bound to it
        // and never the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, HomepageActivity.class);
            // The id goes as a String extra, so the receiving screen must read it with
            // getStringExtra; getIntExtra would find nothing under this key.
            intent.putExtra("uid", String.valueOf(user.getId()));
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_follow_avatar);
            name = view.findViewById(R.id.tv_follow_name);
        }
    }
}
