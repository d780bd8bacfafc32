/*
 * Shows a one-to-one chat through the NIM SDK. Up to a hundred stored messages of the account's
 * session are reloaded into messages on open, on login and on each incoming message of that
 * session. A sent message is appended only after the SDK confirms it. Two observers registered in
 * onCreate and removed in onDestroy drive the reloads, and onResume and onPause set and clear the
 * chatting account. onNewIntent reuses the screen for another account or order by reading the
 * extras again, and the order card is filled by a separate API request.
 */
package com.evnozo.Interlocution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ChatRequest;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with the account of the "account" extra (a link to interlocution://imchat or
 * start). With an "orderId" extra the order's request card is shown above the messages; a tap on
 * it opens the order. Messages from the account arrive read while the screen is in front.
 */
public class IMChatActivity extends BaseActivity {

    /**
     * Backing list of the adapter. loadHistory replaces its contents wholesale, while confirmed
     * sends append to it.
     */
    private final ArrayList<IMMessage> messages = new ArrayList<>();
    private final Observer<List<IMMessage>> incomingObserver = this::onIncoming;
    /**
     * Reloads history whenever the SDK reports a login, including the login onCreate may have just
     * requested.
     */
    private final Observer<StatusCode> statusObserver = code -> {
        if (code == StatusCode.LOGINED) {
            loadHistory();
            // a login that completes with the chat on screen reads it, as onResume does
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                markRead();
            }
        }
    };
    private String account;
    private String orderId;
    private ListView listView;
    private EditText inputView;
    private MessageAdapter adapter;
    private IMChatHolder requestHolder;
    /**
     * Whether this session has already told the server of a chat. It is reset per session, so
     * recordChat runs only after the first successful send.
     */
    private boolean chatRecorded;

    /** Chat with accid about the order orderId. */
    public static void start(Activity activity, String accid, String orderId) {
        Intent intent = new Intent(activity, IMChatActivity.class);
        intent.putExtra("account", accid);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
    }

    public static void start(Context context, String accid) {
        Intent intent = new Intent(context, IMChatActivity.class);
        intent.putExtra("account", accid);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imchat);
        listView = findViewById(R.id.list_chat);
        inputView = findViewById(R.id.et_chat_input);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        requestHolder = new IMChatHolder(findViewById(R.id.request_layout));
        findViewById(R.id.btn_chat_send).setOnClickListener(new IMChatClickListener(this));
        // Both observers are registered before login is requested, so the login's completion
        // reaches statusObserver.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
        // Login is only requested when not already logged in. History is read below either way,
        // from whatever is stored at that moment.
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            MyApplication.getInstance().loginNim();
        }
        openSession();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because openSession reads the extras through getIntent; without it
        // the previous account and order would be reused.
        setIntent(intent);
        openSession();
    }

    private void openSession() {
        account = getIntent().getStringExtra("account");
        orderId = getIntent().getStringExtra("orderId");
        // Resetting here means a reused screen records the chat again for the new session.
        chatRecorded = false;
        setTitle(account);
        loadHistory();
        loadRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        markRead();
    }

    /** The chat is the one being chatted with: its messages arrive read, and its count clears. */
    private void markRead() {
        MsgService service = NIMClient.getService(MsgService.class);
        service.setChattingAccount(account, SessionTypeEnum.P2P);
        service.clearUnreadCount(account, SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no chatting account set, messages that arrive while the screen is hidden are not
        // treated as being read.
        NIMClient.getService(MsgService.class)
                .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        // Removed using the same final observer instances registered in onCreate, which
        // unregistering needs.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        super.onDestroy();
    }

    private void loadHistory() {
        // Cleared first so repeated reloads do not duplicate messages.
        messages.clear();
        messages.addAll(NIMClient.getService(MsgService.class).queryMessageList(account, SessionTypeEnum.P2P, 100));
        showMessages();
    }

    private void onIncoming(List<IMMessage> list) {
        for (IMMessage message : list) {
            // One matching message is enough. The reload takes in the whole stored session, so the
            // loop stops there.
            if (TextUtils.equals(account, message.getSessionId())) {
                // the session as stored: a message held while offline is in it already on login
                loadHistory();
                return;
            }
        }
    }

    private void showMessages() {
        adapter.notifyDataSetChanged();
        // Keeps the newest message in view after each change.
        listView.setSelection(messages.size() - 1);
    }

    /** The request card of the order; hidden without one. */
    private void loadRequest() {
        // Hidden first, so a session without an order, or whose order fails to load, shows no card
        // left from before.
        requestHolder.itemView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        ApiClient.getMasterOrder(orderId, new ApiCallback<ChatRequest>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ChatRequest request) {
                if (!isFinishing() && request != null) {
                    requestHolder.bind(request);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /** The send button: sends the typed text. */
    public void onChatClick(View v) {
        String text = inputView.getText().toString().trim();
        if (text.isEmpty()) {
            showToast("请输入内容");
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text);
        // The callback, not the send call, adds the message, and only code 200 counts as sent. On
        // any other code the typed text stays for a retry.
        NIMClient.getService(MsgService.class).sendMessage(message).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (code != 200) {
                    showToast("发送失败，请稍后重试");
                    return;
                }
                inputView.setText("");
                messages.add(message);
                showMessages();
                // Tells the server once per opened session, after its first successful send.
                if (!chatRecorded) {
                    chatRecorded = true;
                    ApiClient.recordChat(account, null);
                }
            }
        });
    }

    /** The request card's toggle: shows (show) or hides the order's descriptions. */
    public void onToggleClick(boolean show, View v) {
        // Gives the toggle a new listener that carries the opposite flag, so each tap alternates
        // between showing and hiding.
        requestHolder.descView.setVisibility(show ? View.VISIBLE : View.GONE);
        ((TextView) v).setText(show ? "收起" : "展开");
        v.setOnClickListener(new IMChatToggleClickListener(this, !show));
    }

    /** The order request card above the messages. */
    class IMChatHolder {
        final View itemView;
        final ImageView avatarView;
        final TextView nameView, serviceView, priceView, timeView, descView, toggleView;

        IMChatHolder(View itemView) {
            this.itemView = itemView;
            avatarView = itemView.findViewById(R.id.iv_request_avatar);
            nameView = itemView.findViewById(R.id.tv_request_name);
            serviceView = itemView.findViewById(R.id.tv_request_service);
            priceView = itemView.findViewById(R.id.tv_request_price);
            timeView = itemView.findViewById(R.id.tv_request_time);
            descView = itemView.findViewById(R.id.tv_request_desc);
            toggleView = itemView.findViewById(R.id.tv_request_toggle);
        }

        void bind(ChatRequest request) {
            itemView.setVisibility(View.VISIBLE);
            nameView.setText(request.getName());
            serviceView.setText(request.getServiceName());
            // payPrice is divided by 100 first, so 1999 becomes 19.99 before
            // DensityUtils.formatDouble formats it.
            priceView.setText("￥" + DensityUtils.formatDouble(request.getPayPrice() / 100.0));
            timeView.setText(request.getCreateTime());
            // Null descriptions show as empty text; otherwise each description gets its own line.
            descView.setText(request.getDescriptions() == null ? "" : TextUtils.join("\n", request.getDescriptions()));
            Glide.with(IMChatActivity.this).load(request.getAvatar()).placeholder(R.drawable.default_img_square)
                    .into(avatarView);
            itemView.setOnClickListener(new IMChatRequestClickListener(this, request));
            // Every bind starts collapsed, with the toggle reading 展开.
            onToggleClick(false, toggleView);
        }

        /** Opens the order. */
        void onRequestClick(ChatRequest request, View v) {
            // Uses the activity's orderId field rather than anything read from the request passed
            // in.
            Intent intent = new Intent(IMChatActivity.this, MasterOrderActivity.class);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        }
    }

    /** Messages: the account's on the left, the user's on the right; custom and tip messages by their kit holders. */
    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused convertView still holds the previous message's state, so every part of the
            // row is set again below.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_imchat_message, parent, false);
            IMMessage message = messages.get(position);
            // A message counts as the user's own whenever it is not from the chatted account, so
            // the other side's avatar is on the left.
            boolean mine = !TextUtils.equals(account, message.getFromAccount());
            ImageView left = row.findViewById(R.id.iv_chat_avatar_left);
            ImageView right = row.findViewById(R.id.iv_chat_avatar_right);
            left.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
            right.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
            // Only the left avatar answers taps, and it forwards them to the kit's session
            // listener if one is set.
            left.setOnClickListener(v -> {
                if (NimUIKit.getSessionListener() != null) {
                    NimUIKit.getSessionListener().onAvatarClicked(IMChatActivity.this, message);
                }
            });
            ((LinearLayout) row.findViewById(R.id.layout_chat_content)).setGravity(mine ? Gravity.END : Gravity.START);
            TextView text = row.findViewById(R.id.tv_chat_content);
            FrameLayout custom = row.findViewById(R.id.layout_chat_custom);
            // Emptied each time because the row may be reused. When createViewHolder returns a
            // holder, the message is drawn here and the plain text view is hidden.
            custom.removeAllViews();
            MsgViewHolderBase holder = NimUIKit.createViewHolder(message);
            if (holder != null) {
                custom.addView(holder.getView(IMChatActivity.this, message));
            }
            text.setVisibility(holder == null ? View.VISIBLE : View.GONE);
            text.setText(message.getContent());
            return row;
        }
    }
}
