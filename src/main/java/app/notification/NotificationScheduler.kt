/*
 * Schedules local notifications through AlarmManager. Construction registers the default channel
 * on Android O and later. schedule then builds a Notification whose tap opens the given activity
 * with a redirectUrl extra, and packs it into a broadcast intent for LocalNotificationTrigger. It
 * then sets an exact wake-up alarm at triggerTimeMillis and appends the request id to a list kept
 * in the notification.list preferences. The notification's requestId serves as request code of
 * both pending intents, as the id extra and as the return value.
 */
package app.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Person
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.autofill.AppUtils
import com.elrilio.android.sdk.notification.LocalNotificationTrigger
import androidx.core.app.NotificationCompat
import passwatch.co.R

class NotificationScheduler(val context: Context) {

  init {
    // Channels exist only from O, and this id must match the one passed to Notification.Builder in
    // schedule.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel("notification.default.channel", "Notification channel", NotificationManager.IMPORTANCE_DEFAULT);
      channel.description = "Channel description"
      val notificationManager = context.getSystemService(NotificationManager::class.java)
      notificationManager.createNotificationChannel(channel)
    }
  }

  val pendingIntentFlags: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PendingIntent.FLAG_IMMUTABLE
    } else {
      PendingIntent.FLAG_UPDATE_CURRENT
    }

  public fun schedule(localNotification: LocalNotification, activityToOpen: Class<*>): Long {
    var pendingIntent: PendingIntent
    val alarmManager: AlarmManager
    val localIntent = Intent(context, LocalNotificationTrigger::class.java)
    val intent = Intent(context, activityToOpen)
    intent.putExtra("redirectUrl", localNotification.redirectUrl)
    // If the activity is already in the task, the activities above it are closed and it receives
    // the intent in onNewIntent instead of being recreated.
    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
    // getActivity and getBroadcast below create different kinds of pending intent, so sharing
    // requestId does not make them collide.
    pendingIntent = PendingIntent.getActivity(context, localNotification.requestId, intent, pendingIntentFlags)

    // Builds the notification the way the compat builder does for each platform level.
    val actions = ArrayList<NotificationCompat.Action>()
    val persons = ArrayList<androidx.core.app.Person>()
    val invisibleActions = ArrayList<NotificationCompat.Action>()
    val notificationTemplate = Notification()
    notificationTemplate.`when` = System.currentTimeMillis()
    notificationTemplate.audioStreamType = -1
    var people: List<String>? = ArrayList()
    notificationTemplate.icon = R.drawable.icon
    val title = localNotification.title
    var contentTitle: CharSequence? = title
    // Title and body are cut to their first 5 * 1024 = 5120 characters; for example, a
    // 6000-character body keeps 5120.
    if (title != null && title.length > 5 * 1024) {
      contentTitle = title.subSequence(0, 5 * 1024)
    }
    val body = localNotification.body
    var contentText: CharSequence? = body
    if (body != null && body.length > 5 * 1024) {
      contentText = body.subSequence(0, 5 * 1024)
    }
    // This replaces the current time set above, so the time shown through setShowWhen(true) is the
    // trigger time.
    notificationTemplate.`when` = localNotification.triggerTimeMillis
    // AUTO_CANCEL is the only flag set, so the builder gets setAutoCancel(true) and the ongoing,
    // alert-once and high-priority tests all read false. Tapping the notification removes it.
    notificationTemplate.flags = notificationTemplate.flags or Notification.FLAG_AUTO_CANCEL
    val extras = Bundle()
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Notification.Builder(context, "notification.default.channel")
    } else {
      Notification.Builder(context)
    }
    builder.setWhen(notificationTemplate.`when`).setSmallIcon(notificationTemplate.icon, notificationTemplate.iconLevel)
      .setContent(notificationTemplate.contentView).setTicker(notificationTemplate.tickerText, null)
      .setVibrate(notificationTemplate.vibrate)
      .setLights(notificationTemplate.ledARGB, notificationTemplate.ledOnMS, notificationTemplate.ledOffMS)
      .setOngoing((notificationTemplate.flags and Notification.FLAG_ONGOING_EVENT) != 0)
      .setOnlyAlertOnce((notificationTemplate.flags and Notification.FLAG_ONLY_ALERT_ONCE) != 0)
      .setAutoCancel((notificationTemplate.flags and Notification.FLAG_AUTO_CANCEL) != 0)
      .setDefaults(notificationTemplate.defaults)
      .setContentTitle(contentTitle).setContentText(contentText).setContentInfo(null).setContentIntent(pendingIntent)
      .setDeleteIntent(notificationTemplate.deleteIntent)
      .setFullScreenIntent(null, (notificationTemplate.flags and Notification.FLAG_HIGH_PRIORITY) != 0)
      .setLargeIcon(null as Bitmap?).setNumber(0).setProgress(0, 0, false)
    builder.setSubText(null).setUsesChronometer(false).setPriority(0)
    // Each action gets an SDK-gated builder: the Icon constructor from M, generated replies from
    // N, semantic action from P and the contextual flag from Q. The same values are mirrored into
    // its extras bundle.
    for (action in actions) {
      val actionSdk = Build.VERSION.SDK_INT
      val actionBuilder = if (actionSdk >= Build.VERSION_CODES.M) {
        Notification.Action.Builder(null as Icon?, null, null)
      } else {
        Notification.Action.Builder(0, null, null)
      }
      val actionExtras = Bundle()
      actionExtras.putBoolean("android.support.allowGeneratedReplies", false)
      if (actionSdk >= Build.VERSION_CODES.N) {
        actionBuilder.setAllowGeneratedReplies(false)
      }
      actionExtras.putInt("android.support.action.semanticAction", 0)
      if (actionSdk >= Build.VERSION_CODES.P) {
        actionBuilder.setSemanticAction(0)
      }
      if (actionSdk >= Build.VERSION_CODES.Q) {
        actionBuilder.setContextual(false)
      }
      actionExtras.putBoolean("android.support.action.showsUserInterface", false)
      actionBuilder.addExtras(actionExtras)
      builder.addAction(actionBuilder.build())
    }
    val peopleSdk = Build.VERSION.SDK_INT
    builder.setShowWhen(true)
    builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null)
    builder.setCategory(null).setColor(0).setVisibility(0).setPublicVersion(null)
      .setSound(notificationTemplate.sound, notificationTemplate.audioAttributes)
    // Before P, people are passed as URI strings, so Person URIs are merged into the string list.
    // From P, Person objects are added further down instead.
    if (peopleSdk < Build.VERSION_CODES.P) {
      people = persons.mapNotNull { it.uri } + people.orEmpty()
    }
    if (people != null && people.isNotEmpty()) {
      for (person in people) {
        builder.addPerson(person)
      }
    }
    val carExtras: Bundle?
    if (invisibleActions.size > 0) {
      val invisibleExtras = Bundle()
      var extensions = invisibleExtras.getBundle("android.car.EXTENSIONS")
      if (extensions == null) {
        extensions = Bundle()
      }
      val extensionsCopy = Bundle(extensions)
      val invisibleActionsBundle = Bundle()
      for (index in 0 until invisibleActions.size) {
        val key = index.toString()
        val actionBundle = Bundle()
        actionBundle.putInt("icon", 0)
        actionBundle.putCharSequence("title", null)
        actionBundle.putParcelable("actionIntent", null)
        val actionBundleExtras = Bundle()
        actionBundleExtras.putBoolean("android.support.allowGeneratedReplies", false)
        actionBundle.putBundle("extras", actionBundleExtras)
        actionBundle.putParcelableArray("remoteInputs", null)
        actionBundle.putBoolean("showsUserInterface", false)
        actionBundle.putInt("semanticAction", 0)
        invisibleActionsBundle.putBundle(key, actionBundle)
      }
      extensions.putBundle("invisible_actions", invisibleActionsBundle)
      extensionsCopy.putBundle("invisible_actions", invisibleActionsBundle)
      invisibleExtras.putBundle("android.car.EXTENSIONS", extensions)
      extras.putBundle("android.car.EXTENSIONS", extensionsCopy)
      carExtras = invisibleExtras
    } else {
      carExtras = null
    }
    val extrasSdk = Build.VERSION.SDK_INT
    if (extrasSdk >= Build.VERSION_CODES.N) {
      builder.setExtras(carExtras).setRemoteInputHistory(null as Array<CharSequence>?)
    }
    if (extrasSdk >= Build.VERSION_CODES.O) {
      builder.setBadgeIconType(0).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0L)
        .setGroupAlertBehavior(0)
      // The literal channel id is never empty, so on O and later sound, defaults, lights and
      // vibration are cleared and the channel's settings apply.
      if (!TextUtils.isEmpty("notification.default.channel")) {
        builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
      }
    }
    if (extrasSdk >= Build.VERSION_CODES.P) {
      for (person in persons) {
        builder.addPerson(Person.Builder().setName(null).setIcon(null).setUri(null).setKey(null)
          .setBot(false).setImportant(false).build())
      }
    }
    val buildSdk = Build.VERSION.SDK_INT
    if (buildSdk >= Build.VERSION_CODES.Q) {
      builder.setAllowSystemGeneratedContextualActions(true)
      builder.setBubbleMetadata(null)
    }
    val notification: Notification
    if (buildSdk >= Build.VERSION_CODES.O) {
      notification = builder.build()
    } else if (buildSdk >= Build.VERSION_CODES.N) {
      notification = builder.build()
    } else {
      builder.setExtras(extras)
      notification = builder.build()
    }

    // The built Notification travels as a Parcelable extra, with requestId as its id, to
    // LocalNotificationTrigger when the alarm fires.
    localIntent.putExtra("notification.key", notification)
    localIntent.putExtra("notification.id", localNotification.requestId)

    pendingIntent = PendingIntent.getBroadcast(context, localNotification.requestId, localIntent, pendingIntentFlags)

    alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // RTC_WAKEUP takes wall-clock milliseconds and wakes the device at that time.
    alarmManager.setExact(AlarmManager.RTC_WAKEUP, localNotification.triggerTimeMillis, pendingIntent)

    val id: Int = localNotification.requestId
    // The id list is read, extended with this id and written back with a synchronous commit(). The
    // cast needs parseIds to return a mutable ArrayList.
    val notificationSp = context.getSharedPreferences("notification.list", Context.MODE_PRIVATE)
    val notificationList = notificationSp.getString("notification.list", "")
    if (notificationList != null) {
      val ids = AppUtils.parseIds(notificationList)
      (ids as ArrayList<Int>).add(id)
      with(notificationSp.edit()) {
        putString("notification.list", AppUtils.joinIds(ids))
        commit()
      }
    }
    // The Int requestId widens to Long. It can be negative, since Random.nextInt() spans the whole
    // Int range.
    return localNotification.requestId.toLong()
  }
}
