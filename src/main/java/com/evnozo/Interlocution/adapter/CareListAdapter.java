/*
 * Binds a caller-owned list of friends to rows, filling each with a name, a birthday or a
 * placeholder text, and an avatar loaded from its URL or a default picture.
 */
package com.evnozo.Interlocution.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.UserInfo;

import java.util.List;

/** Rows of the care list: a friend's avatar, name and birthday. */
public class CareListAdapter extends RecyclerView.Adapter<CareListAdapter.Holder> {

    private final Context context;
    /**
     * The caller's list is stored by reference, so its later changes show after a notify call.
     */
    private final List<UserInfo> friends;

    public CareListAdapter(Context context, List<UserInfo> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_care_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserInfo friend = friends.get(position);
        holder.name.setText(friend.getName());
        // Friends without a birthday show "未填写生日" instead of an empty line.
        holder.birthday.setText(friend.hasBirthday() ? friend.getBirthdayText() : "未填写生日");
        // An empty avatar URL sets the default picture directly; otherwise the default serves as a
        // placeholder while Glide loads.
        if (TextUtils.isEmpty(friend.getAvatar())) {
            holder.avatar.setImageResource(R.drawable.default_avator);
        } else {
            Glide.with(context).load(friend.getAvatar()).placeholder(R.drawable.default_avator).into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView birthday;

        Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_avatar);
            name = view.findViewById(R.id.tv_name);
            birthday = view.findViewById(R.id.tv_birthday);
        }
    }
}
