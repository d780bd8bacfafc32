/*
 * Two uses share one class. The static instance holds no activity, view or room: callers set an
 * OnGiveListener and call show, and the dialog only reports the minutes typed. An instance built
 * with an activity, GiveTimeView and LiveEntity also pages through the room's viewers with
 * fetchList and keeps the day's remaining minutes from each reply in surplus. When a row's give
 * button is tapped, it points its listener at give for that viewer before opening the same dialog.
 * A successful give closes the dialog, posts a type-14 LiveMessage and asks the view to refresh.
 */
package com.evnozo.Interlocution.MVP.giveFreeTime.Presenter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.MVP.giveFreeTime.View.GiveTimeView;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.LiveUser;
import com.evnozo.Interlocution.entity.LiveEntity;
import com.evnozo.Interlocution.entity.LiveMessage;
import com.evnozo.Interlocution.utils.FullScreenDialogs;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Giving free link-mic minutes. The shared instance shows the give dialog for one user and hands
 * the chosen minutes to its OnGiveListener (the room does the giving). A presenter made for the
 * give-time screen lists the room's viewers and gives through the same dialog itself, telling the
 * room (LiveEventBus "live_give_success") so the viewer hears of it.
 */
public class GiveTimePresenter {

    public interface OnGiveListener {
        void onGive(int time);
    }

    /**
     * Built by the private constructor, so it holds no activity, view or room and serves the
     * dialog alone, driven by show and its listener.
     */
    public static final GiveTimePresenter instance = new GiveTimePresenter();

    private Activity activity;
    private GiveTimeView view;
    private LiveEntity liveEntity;
    private final UserAdapter adapter = new UserAdapter();
    /**
     * Holds one listener at a time: each setOnGiveListener call replaces the previous one, and the
     * adapter sets it anew on every give tap.
     */
    private OnGiveListener giveListener;
    private Dialog dialog;
    /**
     * Text of the remaining minutes from the latest fetchList reply. It is "0" until a reply
     * arrives, and it is what the adapter's dialogs show.
     */
    private String surplus = "0";

    private GiveTimePresenter() {
    }

    public GiveTimePresenter(Activity activity, GiveTimeView view, LiveEntity liveEntity) {
        this.activity = activity;
        this.view = view;
        this.liveEntity = liveEntity;
    }

    public void setOnGiveListener(OnGiveListener listener) {
        this.giveListener = listener;
    }

    public UserAdapter getAdapter() {
        return adapter;
    }

    /** Shows the give dialog for user; surplus is the minutes the anchor can still give today. */
    public void show(Activity activity, String surplus, LiveUser user) {
        // Any dialog still showing is closed first, so at most one give dialog is open per
        // presenter.
        dismiss();
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_give_time, null);
        dialog = FullScreenDialogs.Companion.createFullScreenDialog(activity, content);
        Glide.with(activity).load(user.getAvatar()).dontAnimate().into((ImageView) content.findViewById(R.id.civ_avatar));
        ((TextView) content.findViewById(R.id.tv_name)).setText(user.getNickname());
        ((TextView) content.findViewById(R.id.tv_surplus)).setText("今天还可以赠送" + surplus + "分钟");
        EditText minutes = content.findViewById(R.id.et_time);
        content.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        content.findViewById(R.id.btn_give).setOnClickListener(v -> {
            String text = minutes.getText().toString().trim();
            // Only 1 to 5 digits are accepted, which keeps parseInt within int range. "30" gives
            // 30, while "", "abc" or "123456" give 0, and 0 does nothing. The isEmpty check is
            // needed because isDigitsOnly counts an empty string as digits only.
            int time = TextUtils.isDigitsOnly(text) && !text.isEmpty() && text.length() < 6 ? Integer.parseInt(text) : 0;
            // The dialog is not closed here; give closes it only when the server reports success.
            if (time > 0 && giveListener != null) {
                giveListener.onGive(time);
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Loads a page (from 0) of the room's viewers whose names hold keyword. */
    public void fetchList(int page, int size, String keyword) {
        // Replies are appended to the adapter, so pages add up; clear() is what empties it before
        // a fresh load.
        ApiClient.getGiveTimeInfo(page, size, liveEntity.getChannel(), keyword, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                // A reply that arrives after the screen closes is dropped.
                if (activity.isFinishing() || response == null) {
                    return;
                }
                // Read before the items so that dialogs opened from this page show the latest
                // count.
                surplus = response.getString("surplus_give_time");
                JSONArray items = response.getData().optJSONArray("items");
                List<LiveUser> users = new ArrayList<>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    // Each item keeps only user_id, nickname and avatar; missing keys fall back to
                    // 0 or empty strings through optInt and optString.
                    JSONObject item = items.optJSONObject(i);
                    LiveUser user = new LiveUser();
                    user.setId(item.optInt("user_id"));
                    user.setNickname(item.optString("nickname"));
                    user.setAvatar(item.optString("avatar"));
                    users.add(user);
                }
                adapter.addAll(users);
                view.showSurplusTime(response);
            }

            @Override
            public void onError(ApiException e) {
                if (!activity.isFinishing()) {
                    view.showRefreshError(e.getMessage());
                }
            }
        });
    }

    private void give(LiveUser user, int time) {
        ApiClient.giveFreeTime(String.valueOf(user.getId()), liveEntity.getChannel(), time, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                if (activity.isFinishing() || response == null) {
                    return;
                }
                view.showToast(response.getString("message"));
                // Status "0" means the give went through. Any other status only shows the server's
                // message and leaves the dialog open for another try.
                if ("0".equals(response.getString("status"))) {
                    dismiss();
                    LiveMessage message = new LiveMessage();
                    message.setType(14);
                    message.setToUid(user.getId());
                    message.setGiveTime(time);
                    // The message carries the receiver and the minutes so the room can tell that
                    // viewer; refreshList then reloads the viewer list.
                    LiveEventBusUtils.postEvent(LiveMessage.class, "live_give_success", message);
                    view.refreshList();
                }
            }

            @Override
            public void onError(ApiException e) {
                if (!activity.isFinishing()) {
                    view.showLoadFailure(e.getMessage());
                }
            }
        });
    }

    /** The viewers of the give-time screen, each with a give button. */
    public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<LiveUser> users = new ArrayList<>();

        public void clear() {
            users.clear();
            notifyDataSetChanged();
        }

        void addAll(List<LiveUser> list) {
            users.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_give_time_user, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LiveUser user = users.get(position);
            View item = holder.itemView;
            Glide.with(activity).load(user.getAvatar()).dontAnimate().into((ImageView) item.findViewById(R.id.civ_avatar));
            ((TextView) item.findViewById(R.id.tv_name)).setText(user.getNickname());
            item.findViewById(R.id.tv_give).setOnClickListener(v -> {
                // The tap rebinds the presenter's listener to this row's user, so the minutes
                // typed in the dialog that follows are given to that viewer.
                setOnGiveListener(time -> give(user, time));
                show(activity, surplus, user);
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
