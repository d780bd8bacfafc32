// Stand-in for the NIM SDK: the in-process server, test-facing. It keeps accounts and their tokens, the
// messages of each one-to-one session, each account's recent contacts with unread counts, and hands messages
// and custom notifications to the logged-in clients of this process (held until an offline one logs in).
// The app's NIMClient is app(); a test or demo acts as a second account through client(accid).
// Observers are called on the main thread: Robolectric tests idle the main looper to drive them.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NimCloud {
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, List<IMMessage>> sessions = new HashMap<>();
    private static final Map<String, LinkedHashMap<String, RecentContact>> recents = new HashMap<>();
    private static final Map<String, Client> online = new HashMap<>();
    private static final Map<String, List<Object>> pending = new HashMap<>();
    private static MsgAttachmentParser parser;
    private static Client app = new Client(null);

    private NimCloud() {
    }

    /** Forgets every account, message and client; the app gets a fresh client. NIMClient.init calls it. */
    public static synchronized void reset() {
        tokens.clear();
        sessions.clear();
        recents.clear();
        online.clear();
        pending.clear();
        parser = null;
        app = new Client(null);
    }

    /** Sets the token of accid (the app's backend registers the accounts it hands out). */
    public static synchronized void registerAccount(String accid, String token) {
        tokens.put(accid, token);
    }

    /** A new, logged-out client for accid. */
    public static Client client(String accid) {
        return new Client(accid);
    }

    /** The app's own client, behind NIMClient. */
    public static synchronized Client app() {
        return app;
    }

    /** Custom attachments travel as JSON; receivers rebuild them with this parser (MsgService registers it). */
    public static synchronized void setAttachmentParser(MsgAttachmentParser attachmentParser) {
        parser = attachmentParser;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String key(String a, String b) {
        return a.compareTo(b) < 0 ? a + "/" + b : b + "/" + a;
    }

    private static void updateRecent(String owner, String contact, IMMessage last, boolean unread) {
        LinkedHashMap<String, RecentContact> map = recents.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        RecentContact old = map.remove(contact);
        map.put(contact, new RecentContact(contact, last, (old == null ? 0 : old.getUnreadCount()) + (unread ? 1 : 0)));
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    private static <T> void dispatch(List<Observer<T>> observers, T event) {
        post(() -> {
            for (Observer<T> observer : new ArrayList<>(observers)) {
                observer.onEvent(event);
            }
        });
    }

    /** One account's connection to the server. */
    public static final class Client {
        private String account;
        private StatusCode status = StatusCode.UNLOGIN;
        private String chattingAccount;
        private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
        private final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
        private final List<Observer<CustomNotification>> notificationObservers = new ArrayList<>();
        private final List<IMMessage> received = new ArrayList<>();
        private final List<CustomNotification> notifications = new ArrayList<>();

        private Client(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }

        public StatusCode getStatus() {
            return status;
        }

        public int login(String token) {
            return login(account, token);
        }

        /**
         * 200, or 302 when the server holds another token for the account; an account seen for the first
         * time is registered with this token. A client already online for the account is kicked out.
         */
        public int login(String account, String token) {
            setStatus(StatusCode.LOGINING);
            List<Object> missed;
            Client old;
            synchronized (NimCloud.class) {
                online.remove(this.account, this);
                this.account = account;
                String known = tokens.putIfAbsent(account, token);
                if (known != null && !known.equals(token)) {
                    setStatus(StatusCode.UNLOGIN);
                    return 302;
                }
                old = online.put(account, this);
                missed = pending.remove(account);
            }
            if (old != null && old != this) {
                old.setStatus(StatusCode.KICKOUT);
            }
            setStatus(StatusCode.LOGINED);
            for (Object o : missed == null ? Collections.emptyList() : missed) {
                if (o instanceof IMMessage) {
                    receive((IMMessage) o);
                } else {
                    receive((CustomNotification) o);
                }
            }
            return 200;
        }

        public void logout() {
            synchronized (NimCloud.class) {
                online.remove(account, this);
            }
            setStatus(StatusCode.UNLOGIN);
        }

        public int sendText(String to, String text) {
            return sendMessage(new IMMessage(to, SessionTypeEnum.P2P, account, MsgTypeEnum.text, text, null));
        }

        public int sendCustom(String to, MsgAttachment attachment) {
            return sendMessage(new IMMessage(to, SessionTypeEnum.P2P, account, MsgTypeEnum.custom, "", attachment));
        }

        /**
         * Stores a message from this account (its session id names the receiver), updates both recent lists
         * and the receiver's unread count, and hands it to the receiver. 200, or 408 when not logged in.
         */
        public int sendMessage(IMMessage message) {
            if (status != StatusCode.LOGINED) {
                return 408;
            }
            String to = message.getSessionId();
            Client receiver;
            IMMessage in;
            synchronized (NimCloud.class) {
                sessions.computeIfAbsent(key(account, to), k -> new ArrayList<>()).add(message);
                in = message.received(parser);
                receiver = online.get(to);
                updateRecent(account, to, message, false);
                updateRecent(to, account, in, receiver == null || !account.equals(receiver.chattingAccount));
                if (receiver == null) {
                    pending.computeIfAbsent(to, k -> new ArrayList<>()).add(in);
                }
            }
            if (receiver != null) {
                receiver.receive(in);
            }
            return 200;
        }

        /** 200, or 408 when not logged in. */
        public int sendCustomNotification(String to, String content) {
            if (status != StatusCode.LOGINED) {
                return 408;
            }
            CustomNotification notification = new CustomNotification(account, content);
            Client receiver;
            synchronized (NimCloud.class) {
                receiver = online.get(to);
                if (receiver == null) {
                    pending.computeIfAbsent(to, k -> new ArrayList<>()).add(notification);
                }
            }
            if (receiver != null) {
                receiver.receive(notification);
            }
            return 200;
        }

        /** Messages handed to this client so far. */
        public List<IMMessage> received() {
            return received;
        }

        /** Custom notifications handed to this client so far. */
        public List<CustomNotification> notifications() {
            return notifications;
        }

        /** The session with contact, oldest first, as this account sees it; none before the first login. */
        public List<IMMessage> history(String contact) {
            List<IMMessage> list = new ArrayList<>();
            if (account == null) {
                return list;
            }
            synchronized (NimCloud.class) {
                for (IMMessage m : sessions.getOrDefault(key(account, contact), Collections.emptyList())) {
                    list.add(account.equals(m.getFromAccount()) ? m : m.received(parser));
                }
            }
            return list;
        }

        /** Latest first. */
        public List<RecentContact> recentContacts() {
            synchronized (NimCloud.class) {
                List<RecentContact> list = new ArrayList<>(recents.getOrDefault(account, new LinkedHashMap<>()).values());
                Collections.reverse(list);
                return list;
            }
        }

        public int getTotalUnreadCount() {
            int count = 0;
            for (RecentContact contact : recentContacts()) {
                count += contact.getUnreadCount();
            }
            return count;
        }

        public void clearUnreadCount(String contact) {
            synchronized (NimCloud.class) {
                Map<String, RecentContact> map = recents.get(account);
                RecentContact old = map == null ? null : map.get(contact);
                if (old != null) {
                    map.replace(contact, new RecentContact(contact, old.getLastMessage(), 0));
                }
            }
        }

        public void setChattingAccount(String contact) {
            synchronized (NimCloud.class) {
                chattingAccount = contact;
            }
        }

        public void observeStatus(Observer<StatusCode> observer, boolean register) {
            observe(statusObservers, observer, register);
        }

        public void observeMessages(Observer<List<IMMessage>> observer, boolean register) {
            observe(messageObservers, observer, register);
        }

        public void observeNotifications(Observer<CustomNotification> observer, boolean register) {
            observe(notificationObservers, observer, register);
        }

        private void setStatus(StatusCode code) {
            status = code;
            dispatch(statusObservers, code);
        }

        private void receive(IMMessage message) {
            received.add(message);
            List<IMMessage> batch = new ArrayList<>();
            batch.add(message);
            dispatch(messageObservers, batch);
        }

        private void receive(CustomNotification notification) {
            notifications.add(notification);
            dispatch(notificationObservers, notification);
        }
    }
}
