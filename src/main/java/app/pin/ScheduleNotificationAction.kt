/*
 * Turns scheduling arguments into a LocalNotification and hands it to the scheduler. The
 * configured component class goes along with it.
 */
package app.pin

import app.error.ComponentConfig
import app.notification.LocalNotification
import app.notification.NotificationScheduler

class ScheduleNotificationAction(private val scheduler: NotificationScheduler,
    private val notifier: ComponentConfig) : (String, String, Long, String?) -> Unit {

    override fun invoke(title: String, content: String, time: Long, redirectUrl: String?) {
        val notification = LocalNotification(title, content, time, redirectUrl)
        // componentClass comes from the config; AppConfig returns MainActivity.
        scheduler.schedule(notification, notifier.componentClass)
    }
}
