/*
 * Base for the lists of users in a live room: a subclass binds its rows and calls showUserCard
 * with a uid, which fetches that user with the current channel and shows a full-screen card. Only
 * one card is kept open at a time in dialog; mute, put out and give time do not act on the server
 * here but are reported through the listeners, while follow calls the server itself. setChannel,
 * setHost and the listeners should be set before cards are shown, since each card reads them when
 * it is built or tapped.
 */
package com.evnozo.Interlocution.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.LiveUser;
import com.evnozo.Interlocution.fragement.LiveChannelFragment;
import com.evnozo.Interlocution.utils.FullScreenDialogs;

import java.util.HashSet;
import java.util.Set;

/**
 * A live room list whose users can be tapped for their card: follow them, and, for the anchor,
 * mute or unmute them, put them out (reported to the OnUserActionListener) or give them free
 * link minutes (reported to the GiveTimeListener).
 */
public abstract class LiveUserAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;
    protected final RecyclerView recyclerView;
    private String channel;
    private String pageSource;
    private boolean host;
    private ViewerListAdapter.OnUserActionListener actionListener;
    private LiveChannelFragment.GiveTimeListener channelListener;
    /**
     * Uids muted through this adapter's cards; it is not loaded from the server, so it starts
     * empty and is lost when the adapter is rebuilt, and a user muted elsewhere shows the mute
     * label here.
     */
    private final Set<Integer> muted = new HashSet<>();
    /**
     * The card now open, closed by dismissDialog before a new card is built and before any mute or
     * put-out action is reported.
     */
    private Dialog dialog;

    LiveUserAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void setHost(Boolean host) {
        this.host = host;
    }

    public void setOnUserActionListener(ViewerListAdapter.OnUserActionListener listener) {
        this.actionListener = listener;
    }

    public void setChannelListener(LiveChannelFragment.GiveTimeListener listener) {
        this.channelListener = listener;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showUserCard(int uid) {
        ApiClient.getLiveUser(uid, channel, new ApiCallback<LiveUser>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, LiveUser user) {
                // The card is skipped when the screen is finishing, since showing a dialog on a
                // finishing activity can fail on its dead window.
                if (user != null && !((Activity) context).isFinishing()) {
                    showCard(user);
                }
            }

            @Override
            public void onError(ApiException e) {
                // A failed fetch is handed to the action listener; with none set, the failure is
                // dropped and no card appears.
                if (actionListener != null) {
                    actionListener.onError(e);
                }
            }
        });
    }

    private void showCard(LiveUser user) {
        dismissDialog();
        int uid = user.getId();
        // other is false on the user's own card, which then hides both the follow button and the
        // anchor actions.
        boolean other = uid != MyApplication.getInstance().getCurrentUser().getUid();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_live_user_card, null);
        dialog = FullScreenDialogs.Companion.createFullScreenDialog(context, view);
        Glide.with(context).load(user.getAvatar()).dontAnimate().into((ImageView) view.findViewById(R.id.civ_avatar));
        ((TextView) view.findViewById(R.id.tv_name)).setText(user.getNickname());
        ((TextView) view.findViewById(R.id.tv_fans)).setText("粉丝 " + user.getFansCount());
        TextView follow = view.findViewById(R.id.btn_follow);
        follow.setVisibility(other ? View.VISIBLE : View.GONE);
        follow.setText(user.isFollowed() ? "已关注" : "关注");
        // An already followed user gets a disabled button, so no second follow request can be sent
        // from the card.
        follow.setEnabled(!user.isFollowed());
        follow.setOnClickListener(v -> follow(uid, follow));
        TextView mute = view.findViewById(R.id.btn_mute);
        mute.setText(muted.contains(uid) ? "解除禁言" : "禁言");
        mute.setOnClickListener(v -> {
            // remove returns whether the uid was muted, so one call both clears the mark and
            // decides the direction; for example, uid 42 not in the set gives on = true, is added
            // and reported as a mute, and on the next card the same tap finds 42, removes it and
            // reports on = false. The set changes before the listener is told, whatever the
            // listener then does.
            boolean on = !muted.remove(uid);
            if (on) {
                muted.add(uid);
            }
            // Action 1 is mute, with toggle saying on or off; action 2 below is put out and always
            // passes true.
            act(uid, 1, on);
        });
        view.findViewById(R.id.btn_kick).setOnClickListener(v -> act(uid, 2, true));
        view.findViewById(R.id.btn_give).setOnClickListener(v -> {
            if (channelListener != null) {
                // Unlike mute and put out, giving time leaves the card open and passes the whole
                // user, not just the uid.
                channelListener.onGiveTime(user);
            }
        });
        // The anchor actions show only when this list belongs to the anchor and the card is of
        // someone else.
        view.findViewById(R.id.ll_host_actions).setVisibility(host && other ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissDialog());
        dialog.show();
    }

    private void act(int uid, int action, boolean toggle) {
        dismissDialog();
        if (actionListener != null) {
            actionListener.onUserAction(uid, action, toggle);
        }
    }

    private void follow(int uid, TextView button) {
        ApiClient.follow(pageSource, String.valueOf(uid), new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                // Only a response whose status string is "0" counts as followed; any other reply
                // leaves the button as it was and reports nothing.
                if (response == null || !"0".equals(response.getString("status"))) {
                    return;
                }
                button.setText("已关注");
                button.setEnabled(false);
                // The broadcast carries the followed uid as an int extra, so other open screens
                // can update their follow state without a new request.
                context.sendBroadcast(new Intent("com.octinn.updateaccompany").putExtra("uid", uid));
            }

            @Override
            public void onError(ApiException e) {
                if (actionListener != null) {
                    actionListener.onError(e);
                }
            }
        });
    }
}
