/*
 * Shows the messages screen. The NIM RecentContactsFragment is placed in R.id.fragment, and above
 * it sits a row with up to three overlapping avatars taken from the app's own recent-contacts API,
 * plus an entry that opens AccompanyHistoryActivity. onCreate makes sure NIM is logged in,
 * installs the fragment, requests the recent contacts and asks ApiClient to refresh chat data, in
 * that order. The fragment's empty callback hides the chat title when there are no conversations.
 * The avatar row is hidden whenever the API returns no contacts.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.RecentContactList;
import com.evnozo.Interlocution.entity.RecentContact;
import com.evnozo.Interlocution.utils.DensityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatMessageActivity extends BaseFragmentActivity {
    @BindView(R.id.historyLayout)
    LinearLayout historyLayout;
    @BindView(R.id.avatarLayout)
    LinearLayout avatarLayout;
    @BindView(R.id.tv_chatTitle)
    TextView tvChatTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);
        ButterKnife.bind(this);
        setTitle("消息");

        // Any status other than LOGINED triggers loginNim, so the fragment can load conversations
        // once the session is up.
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            MyApplication.getInstance().loginNim();
        }

        initFragment();
        loadRecentChats();
        refreshChatData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void initFragment(){

        RecentContactsFragment fragment = new RecentContactsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        fragment.setEmptyListener(new RecentContactsFragment.EmptyListener() {
            @Override
            public void isEmpty(boolean empty) {
                // Called by the fragment with true when it has no conversations; the title then
                // disappears rather than labelling an empty list.
                tvChatTitle.setVisibility(empty?View.GONE:View.VISIBLE);
            }
        });
        // replace drops a contacts fragment restored from saved state (after a rotation, say).
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });
    }
    private void openHistory(){
        Intent intent = new Intent();
        intent.setClass(ChatMessageActivity.this, AccompanyHistoryActivity.class);
        startActivity(intent);
    }
    private void loadRecentChats(){
        ApiClient.getRecentContacts(0, 10, new ApiCallback<RecentContactList>() {
            @Override
            public void onStart() {
                // The loading dialog stays up until either onError or onSuccess dismisses it.
                showLoading();
            }

            @Override
            public void onError(com.evnozo.Interlocution.api.ApiException ex) {
                // On failure the avatar row keeps whatever visibility the layout gave it.
                dismissLoading();
            }

            @Override
            public void onSuccess(int statusCode, RecentContactList response) {
                dismissLoading();
                // Stops the avatar row from being built if the user has already left the screen or
                // the response is null.
                if (isFinishing() || response == null) {
                    return;
                }

                showAvatars(response.getList());
            }
        });
    }
    private void refreshChatData(){
        // A null callback means the result of this refresh is not handled here.
        ApiClient.refreshChatData(null);
    }
    private void showAvatars(ArrayList<RecentContact> recentContacts) {
        // A null or empty list hides the whole avatar row.
        if (recentContacts != null && recentContacts.size() > 0) {
            avatarLayout.setVisibility(View.VISIBLE);
            // Clears earlier avatars so that a second call replaces the row instead of adding to
            // it.
            avatarLayout.removeAllViews();
            // Adds min(3, size) avatars: with two contacts, i = 0 and 1 add images and i = 2
            // breaks.
            for (int i = 0; i < 3; i++) {
                if (i <= recentContacts.size() - 1) {
                    RecentContact r = recentContacts.get(i);
                    CircleImageView imageView = new CircleImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.width = DensityUtils.dp2px(ChatMessageActivity.this,30);
                    lp.height = DensityUtils.dp2px(ChatMessageActivity.this,30);
                    if (i>0){
                        // Every avatar after the first is pulled 10dp left over its 30dp
                        // neighbour, so the centres are 20dp apart and the circles overlap.
                        lp.leftMargin = -DensityUtils.dp2px(ChatMessageActivity.this,10);
                    }else{
                        lp.leftMargin = 0;
                    }
                    Glide.with(ChatMessageActivity.this).load(r.getUser().getAvatar()).into(imageView);
                    imageView.setLayoutParams(lp);
                    avatarLayout.addView(imageView);
                } else {
                    break;
                }
            }
        } else {
            avatarLayout.setVisibility(View.GONE);
        }
    }

}
