package com.evnozo.Interlocution.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.dao.AvatarDao;
import com.evnozo.Interlocution.entity.ConnectedUser;

import java.util.ArrayList;
import java.util.List;

/** The avatars of the users in a live room; a tap shows the user's card. */
public class ViewerListAdapter extends LiveUserAdapter<RecyclerView.ViewHolder> {

    /** action 1: mute (toggle true) or unmute; action 2: put out of the room. */
    public interface OnUserActionListener {
        void onUserAction(int uid, int action, boolean toggle);

        void onError(ApiException e);
    }

    private final List<ConnectedUser> users = new ArrayList<>();

    public ViewerListAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public void setUsers(List<ConnectedUser> list) {
        users.clear();
        if (list != null) {
            for (ConnectedUser user : list) {
                addUser(user);
            }
        }
        notifyDataSetChanged();
    }

    public void addUser(ConnectedUser user) {
        AvatarDao.getInstance().putAvatar(String.valueOf(user.getUid()), user.getAvatar());
        if (!users.contains(user)) {
            users.add(user);
            notifyItemInserted(users.size() - 1);
        }
    }

    public void removeUser(ConnectedUser user) {
        int index = users.indexOf(user);
        if (index >= 0) {
            users.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_viewer, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConnectedUser user = users.get(position);
        Glide.with(context).load(user.getAvatar()).dontAnimate().into((ImageView) holder.itemView.findViewById(R.id.civ_avatar));
        holder.itemView.findViewById(R.id.tv_police).setVisibility(user.isPolice() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> showUserCard(user.getUid()));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
