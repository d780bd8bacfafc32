/*
 * Shows the room list it was given, sharing that list object with its creator, so clear and addAll
 * change the caller's list too and then redraw every row. Each bind looks its views up again and
 * sets a tap that opens LiveRoomActivity with that room.
 */
package com.evnozo.Interlocution.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.LiveRoomActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.LiveEntity;

import java.util.ArrayList;
import java.util.List;

/** Live rooms as cards (cover, title, anchor, viewers); a tap enters the room. */
public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<LiveEntity> rooms;

    public LiveListAdapter(Context context, ArrayList<LiveEntity> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    /**
     * Empties the shared list itself, so the caller's list is emptied along with the screen.
     */
    public void clear() {
        rooms.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<LiveEntity> list) {
        rooms.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass; no views are cached in it,
        // so each bind finds them with findViewById.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_list, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The room's avatar is loaded as the card cover, cropped to fill it.
        LiveEntity room = rooms.get(position);
        View view = holder.itemView;
        Glide.with(context).load(room.getAvatar()).centerCrop().into((ImageView) view.findViewById(R.id.iv_cover));
        ((TextView) view.findViewById(R.id.tv_title)).setText(room.getTitle());
        ((TextView) view.findViewById(R.id.tv_name)).setText(room.getNickname());
        ((TextView) view.findViewById(R.id.tv_num)).setText(room.getWatchNumber() + "人在看");
        ((TextView) view.findViewById(R.id.tv_type)).setText(room.getLiveType() == 1 ? "视频" : "语音");
        // The context is cast to an Activity only on a tap, so an adapter built with another kind
        // of context draws fine but throws ClassCastException when a card is tapped.
        view.setOnClickListener(v -> LiveRoomActivity.Companion.launch((Activity) context, room));
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }
}
