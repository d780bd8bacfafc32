/*
 * Hosts the chat library's recent-contacts list as a child fragment inside this tab's layout. It
 * shows an empty note while the list reports that it has no entries. Each time the host shows the
 * tab, onSelected passes 11 to the application's clearNotice.
 */
package com.evnozo.Interlocution.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;

/** The chats tab: the user's recent chats, latest first, or a note when there are none. */
public class ChatFragment extends BaseHomeFragment {

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View emptyView = view.findViewById(R.id.tv_chat_empty);
        RecentContactsFragment recent = new RecentContactsFragment();
        // The child list reports when it is empty, and the note in this tab's own layout is shown
        // or hidden to match.
        recent.setEmptyListener(empty -> emptyView.setVisibility(empty ? View.VISIBLE : View.GONE));
        // A new recent-contacts fragment is added each time this view is created, placed into the
        // chat container.
        getChildFragmentManager().beginTransaction().add(R.id.chat_container, recent).commit();
    }

    /** Opening the tab reads the new chat messages. */
    @Override
    public void onSelected() {
        super.onSelected();
        // Runs each time the host shows the tab, not only the first time.
        MyApplication.getInstance().clearNotice(11);
    }
}
