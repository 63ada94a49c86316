/*
 * Cancels a scheduled local notification alarm and removes its id from the saved id list. The id
 * serves both as the PendingIntent request code and as the list entry.
 */
package app.pin

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import app.autofill.AppUtils
import app.notification.NotificationScheduler
import com.elrilio.android.sdk.notification.LocalNotificationTrigger

class CancelNotificationAction(private val scheduler: NotificationScheduler) : (Int) -> Unit {

    override fun invoke(id: Int) {
        val intent = Intent(scheduler.context, LocalNotificationTrigger::class.java)
        // Same request code and same target class as the scheduled intent, so the alarm manager
        // matches and cancels that alarm.
        val pendingIntent = PendingIntent.getBroadcast(scheduler.context, id, intent, scheduler.pendingIntentFlags)
        // When this is null, nothing happens, and the saved list is left untouched.
        if (pendingIntent != null) {
            val alarmManager = scheduler.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
            val savedIds = scheduler.context.getSharedPreferences("notification.list", 0)
            val rawList = savedIds.getString("notification.list", "")
            if (rawList != null) {
                // If the id is absent, the list is written back unchanged.
                val idList = AppUtils.parseIds(rawList)
                idList.remove(id)
                // commit = true writes synchronously instead of asynchronously.
                savedIds.edit(commit = true) { putString("notification.list", AppUtils.joinIds(idList)) }
            }
        }
    }
}
