// Stand-in for the NIM UIKit: the app account's recent contacts, latest first; a tap opens the chat.
package com.netease.nim.uikit.business.recent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends Fragment {
    public interface EmptyListener {
        void isEmpty(boolean empty);
    }

    private final List<RecentContact> contacts = new ArrayList<>();
    private final Observer<List<IMMessage>> messageObserver = messages -> load();
    private EmptyListener emptyListener;
    private ArrayAdapter<String> adapter;

    public void setEmptyListener(EmptyListener listener) {
        emptyListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each row is one plain text line, "id: digest (3)" for three unread, where the kit's list
        // draws avatars, names and times.
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // A tap opens the chat through an Intent with data; the kit instead hands the tapped
        // contact to a registered callback.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.setData(Uri.parse("interlocution://imchat"));
            intent.putExtra("account", contacts.get(position).getContactId());
            intent.putExtra("customization", new DefaultP2PSessionCustomization());
            startActivity(intent);
        });
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
        super.onDestroyView();
    }

    private void load() {
        contacts.clear();
        contacts.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        adapter.clear();
        for (RecentContact contact : contacts) {
            int unread = contact.getUnreadCount();
            adapter.add(contact.getContactId() + ": " + NimUIKitImpl.getRecentCustomization().getDefaultDigest(contact)
                    + (unread > 0 ? " (" + unread + ")" : ""));
        }
        if (emptyListener != null) {
            emptyListener.isEmpty(contacts.isEmpty());
        }
    }
}
