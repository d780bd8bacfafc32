/*
 * A single instance shows banners over the current activity's content root. show posts to the main
 * thread, so callers may use any thread. showNow inflates the banner, fills it from the message,
 * adds it, and schedules its removal. The shown field holds the one banner that is attached, so
 * hide can remove it before a new one appears, when it is tapped, or when its time runs out.
 */
package com.evnozo.Interlocution.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.InAppMessage;
import com.evnozo.Interlocution.utils.ActivityStack;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;

/**
 * Shows an InAppMessage as a banner at the top of the screen in front for its duration (3 s when
 * it gives none); a new one replaces the one shown. A tap opens its link, or else its chat.
 */
public class InAppNotifier {

    private static final InAppNotifier INSTANCE = new InAppNotifier();
    private static final long DEFAULT_DURATION = 3000L;

    /**
     * Bound to the main looper: all view work and the timed hide run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The banner currently attached, or null. It is read and written only on the main thread.
     */
    private View shown;

    public static InAppNotifier getInstance() {
        return INSTANCE;
    }

    public void show(InAppMessage message) {
        handler.post(() -> showNow(message));
    }

    private void showNow(InAppMessage message) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Removing the previous banner first keeps at most one banner in the root.
        hide();
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Inflated against root but not attached, so it gets the root's layout params. It is added
        // further down.
        View view = LayoutInflater.from(activity).inflate(R.layout.in_app_notice, root, false);
        TextView title = view.findViewById(R.id.tv_notice_title);
        TextView content = view.findViewById(R.id.tv_notice_content);
        ImageView icon = view.findViewById(R.id.iv_notice_icon);
        title.setText(message.getTitle());
        title.setVisibility(TextUtils.isEmpty(message.getTitle()) ? View.GONE : View.VISIBLE);
        // A non-empty body is shown; otherwise the content is shown.
        content.setText(TextUtils.isEmpty(message.getBody()) ? message.getContent() : message.getBody());
        if (!TextUtils.isEmpty(message.getTitleColor())) {
            // Color.parseColor reads strings such as #RRGGBB or #AARRGGBB.
            title.setTextColor(Color.parseColor(message.getTitleColor()));
        }
        if (!TextUtils.isEmpty(message.getBodyColor())) {
            content.setTextColor(Color.parseColor(message.getBodyColor()));
        }
        // With no icon URL, the icon keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(message.getIcon())) {
            icon.setVisibility(View.VISIBLE);
            Glide.with(activity).load(message.getIcon()).into(icon);
        }
        view.setOnClickListener(v -> {
            hide();
            open(activity, message);
        });
        root.addView(view);
        shown = view;
        handler.postDelayed(() -> {
            // Checks identity: if banner B replaced banner A before A's timer fired, A's timer
            // leaves B on screen.
            if (shown == view) {
                hide();
            }
        }, message.getDuration() > 0 ? message.getDuration() : DEFAULT_DURATION);
    }

    private void hide() {
        // Removes the banner only if it is still attached to a parent.
        if (shown != null && shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        shown = null;
    }

    private void open(Activity activity, InAppMessage message) {
        // A link takes priority over a chat. With neither, a tap only closes the banner.
        if (!TextUtils.isEmpty(message.getUri())) {
            DensityUtils.openLink(activity, message.getUri());
        } else if (!TextUtils.isEmpty(message.getSessionId())) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("interlocution://imchat"));
            intent.putExtra("account", message.getSessionId());
            intent.putExtra("customization", new DefaultP2PSessionCustomization());
            activity.startActivity(intent);
        }
    }
}
