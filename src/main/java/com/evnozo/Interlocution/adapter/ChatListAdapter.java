/*
 * Each line is kept in arrival order and inserted at the end. The list either scrolls to the new
 * line or raises an unread count reported to a listener. Binding builds one HTML line per message:
 * the type picks the text, and a colored, escaped nickname goes in front. Picture lines also show
 * an image that opens the full-size viewer. recyclerView, context and showUserCard come from
 * LiveUserAdapter.
 */
package com.evnozo.Interlocution.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.FactImgViewActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.api.UnreadCountListener;
import com.evnozo.Interlocution.entity.LiveMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat lines of a live room: texts, pictures (a tap opens them), follows, gifts and enter
 * lines. Lines that arrive while the list is scrolled up are counted as unread.
 */
public class ChatListAdapter extends LiveUserAdapter<RecyclerView.ViewHolder> {

    private final List<LiveMessage> messages = new ArrayList<>();
    /**
     * Optional; every unread change is reported to it while it is set.
     */
    private UnreadCountListener unreadListener;
    /**
     * Lines added while the caller reported the list as not at the bottom.
     */
    private int unread;

    public ChatListAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public void setUnreadCountListener(UnreadCountListener listener) {
        this.unreadListener = listener;
    }

    public void addMessage(boolean atBottom, LiveMessage message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
        // The caller decides whether the list is at the bottom; the adapter does not check the
        // scroll position itself.
        if (atBottom) {
            recyclerView.scrollToPosition(messages.size() - 1);
        } else {
            setUnread(unread + 1);
        }
    }

    /** Scrolls to the last line and clears the count. */
    public void clearUnread() {
        // The list scrolls only when something was unread, but the listener is told 0 in every
        // case.
        if (unread > 0) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
        setUnread(0);
    }

    private void setUnread(int count) {
        unread = count;
        if (unreadListener != null) {
            unreadListener.onUnreadChanged(count);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_chat, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveMessage message = messages.get(position);
        TextView text = holder.itemView.findViewById(R.id.tv_content);
        ImageView image = holder.itemView.findViewById(R.id.iv_image);
        String line = message.getContent() == null ? "" : message.getContent();
        // Type 3 lines become a follow notice, and type 16 lines with a gift become a gift notice.
        // Other types keep their content, with null shown as an empty string.
        if (message.getType() == 3) {
            line = "关注了主播";
        } else if (message.getType() == 16 && message.getGift() != null) {
            line = "送出 " + message.getGift().getName();
        }
        if (!TextUtils.isEmpty(message.getNickname())) {
            // The nickname and the text are both HTML-escaped, so only the font tag is markup. For
            // example, "A" and "hi" show a yellow "A：" followed by hi.
            line = "<font color='#FFF2A8'>" + TextUtils.htmlEncode(message.getNickname()) + "：</font>" + TextUtils.htmlEncode(line);
        }
        text.setText(Html.fromHtml(line));
        // Set on every bind, including null for uid 0, so a reused row never keeps an earlier
        // sender's card.
        text.setOnClickListener(message.getFromUid() == 0 ? null : v -> showUserCard(message.getFromUid()));
        // Only type 1 lines with a non-empty image URL show a picture.
        boolean picture = message.getType() == 1 && !TextUtils.isEmpty(message.getImage());
        image.setVisibility(picture ? View.VISIBLE : View.GONE);
        if (picture) {
            Glide.with(context).load(message.getImage()).dontAnimate().into(image);
            // The viewer gets a one-item list holding this image and starts at index 0.
            image.setOnClickListener(v -> context.startActivity(new Intent(context, FactImgViewActivity.class)
                    .putStringArrayListExtra("imgs", new ArrayList<>(Collections.singletonList(message.getImage())))
                    .putExtra("position", 0)));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
