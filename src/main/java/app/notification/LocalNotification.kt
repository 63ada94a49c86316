/*
 * Holds a notification's title, body, trigger time, redirect URL and random request id.
 */
package app.notification

import java.util.Random

class LocalNotification(var title: String?, var body: String?, var triggerTimeMillis: Long, var redirectUrl: String?) {
  var requestId: Int

  init {
    requestId = Random().nextInt()
  }
}
