/*
 * Handles Firebase Cloud Messaging. Each received message becomes a local notification built from
 * its data payload, with a fixed default for any missing title, content or uri. The notification
 * is posted on the UI thread through NotificationRunnable. A refreshed token is sent to
 * EventTracker with a "google:" prefix.
 */
package com.evnozo.Interlocution.service

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.growingio.android.sdk.utils.ThreadUtils
import com.evnozo.Interlocution.utils.NotificationUtils
import com.evnozo.analytics.EventTracker

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val tag = "MyFirebase" + this::class.java.name

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(tag, "Message data payload: " + remoteMessage.data)

        try {
            // Each of the three keys falls back to its own default, so a message with an empty
            // data map still produces a notification.
            val title = remoteMessage.data["title"] ?: "通知"
            Log.d(tag, "title:" + title)
            val content = remoteMessage.data["content"] ?: "塔罗牌情感问答"
            Log.d(tag, "title:" + content)
            val uri = remoteMessage.data["uri"] ?: "interlocution://messagecenter"
            Log.d(tag, "title:" + uri)
            // The runnable holds the service and uses its application context to post the
            // notification.
            ThreadUtils.runOnUiThread(NotificationRunnable(title, content, uri, this, remoteMessage))
        } catch (e: Exception) {
            // Failures while reading the data or scheduling are logged, and the notification
            // payload below is still logged.
            Log.e(tag, e.message)
            e.printStackTrace()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(tag, "Message Notification Body: ${it.body}")
        }
    }

    private class NotificationRunnable(
        val title: String, val content: String, val uri: String,
        val service: MyFirebaseMessagingService, val message: RemoteMessage?
    ) : Runnable {

        override fun run() {
            NotificationUtils.showNotification(this.service.applicationContext, title, content, uri)
        }

    }

    override fun onNewToken(token: String) {
        Log.d(tag, "Refreshed token: $token")

        sendTokenToServer(token)
    }

    private fun sendTokenToServer(token: String) {
        // The token is reported with a "google:" prefix added.
        EventTracker.reportPushToken(this.applicationContext, "google:" + token)
        Log.d(tag, "sendRegistrationTokenToServer($token)")
    }
}
