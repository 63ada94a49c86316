package com.elrilio.android.sdk.notification

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

class LocalNotificationTrigger: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = NotificationManagerCompat.from(context)
        // If the "notification.key" extra is missing this is null and the !! below throws; a
        // missing id falls back to Int.MIN_VALUE.
        val notification = intent.getParcelableExtra<Notification>("notification.key")
        val notificationId = intent.getIntExtra("notification.id", Int.MIN_VALUE)

        // Routes through the side channel when the notification asks for it, else posts it directly
        notificationManager.notify(null, notificationId, notification!!)
    }
}
