/*
 * Robolectric tests that drive the app end to end through the page bridge and Android services.
 * Each test starts the app, sends page commands with pageCall, and checks what reached alarms,
 * notifications, the content resolver, preferences or started activities. settled and resultOf
 * read a promise's answer, and answerScript replies to a script the app evaluated. The tests cover
 * notifications, the review prompt, saving and picking files, the chosen language and the quick
 * settings tile.
 */
package com.elrilio.android

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.preference.PreferenceManager
import app.review.ReviewCompletedListener
import app.review.ReviewPrompt
import app.review.ReviewRequestListener
import com.google.android.play.core.review.testing.FakeReviewManager
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import passwatch.co.R
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.TimeUnit

class AppServicesTest : AppTest() {
    /**
     * Getters rather than fields, so each read is fresh; the id list must be re-read after the
     * cancel.
     */
    private val alarms get() = shadowOf(activity.getSystemService(AlarmManager::class.java))
    /**
     * The stored ids of scheduled notifications. With one notification scheduled it is a single
     * number, so toInt works below, and it is "" once that notification is cancelled.
     */
    private val notificationIds get() = activity.getSharedPreferences("notification.list", 0).getString("notification.list", "")

    @Test
    fun notificationIsScheduledFiredAndCancelledAndItsTapOpensTheRoute() {
        startApp()
        // One minute ahead, so the alarm is still pending. Its trigger time must equal the time
        // sent, which shows the time is taken as epoch milliseconds.
        val time = System.currentTimeMillis() + 60_000
        val data = JSONObject().put("title", "Renewal").put("body", "Your plan renews").put("time", time).put("redirectUrl", "/settings")
        pageCall("scheduleNotification", "n1", data.toString())
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(time, alarm.triggerAtTime)
        val id = notificationIds!!.toInt()

        alarms.fireAlarm(alarm)
        // Running the main looper lets the work queued by the alarm finish, so the notification is
        // posted before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(id)
        assertEquals("Renewal", posted.extras.getString(Notification.EXTRA_TITLE))
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("/settings", tap.getStringExtra("redirectUrl"))

        pageCall("cancelNotification", "n2", id.toString())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals("", notificationIds)

        // Relaunching from the notification's tap intent checks that the route survives a cold
        // start.
        controller = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        component.webInterface.onPageFinished(webView, "https://localhost/")
        // After the page finishes, the app first probes for Array.prototype.includes. Answering
        // true moves it on to window.isLoggedIn(false), and answering that true is what opens the
        // stored route through the location hash.
        idleUntil { lastScript == "typeof Array.prototype.includes === \"function\"" }
        assertEquals("window.isLoggedIn(false)", scriptAfter { answerScript("true") })
        answerScript("true")
        idleUntil { lastScript == "window.location.hash = '/settings'" }
    }

    @Test
    fun reviewIsStampedFirstAskedAfterFourteenDaysAndNeverAfterThreeReviews() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
        startApp()
        val firstStamp = prefs.getLong("review_last_shown", 0)
        assertNotEquals(0L, firstStamp)

        // Fifteen days is past the fourteen-day wait, so only the count of 3 can hold the prompt
        // back; the unchanged stamp shows the prompt was not shown.
        val longAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15)
        prefs.edit().putLong("review_last_shown", longAgo).putInt("review_count", 3).commit()
        ReviewPrompt.maybeRequestReview(activity)
        assertEquals(longAgo, prefs.getLong("review_last_shown", 0))

        prefs.edit().putInt("review_count", 0).commit()
        // With the count reset to 0, the same fifteen-day gap lets the prompt through, and the
        // stamp moves to now.
        ReviewPrompt.maybeRequestReview(activity)
        assertTrue(prefs.getLong("review_last_shown", 0) > longAgo)

        val reviews = FakeReviewManager(activity)
        // FakeReviewManager completes without Google Play. The request listener raises the count
        // to 1 and the completion listener raises it to 2, so each step counts once.
        reviews.requestReviewFlow().addOnCompleteListener(ReviewRequestListener(reviews, activity))
        idleUntil { prefs.getInt("review_count", 0) == 1 }
        reviews.launchReviewFlow(activity, reviews.requestReviewFlow().result).addOnCompleteListener(ReviewCompletedListener(activity))
        idleUntil { prefs.getInt("review_count", 0) == 2 }
    }

    @Test
    fun savedFileHoldsTheDecodedBytesAndACancelWritesNothing() {
        startApp()
        val out = ByteArrayOutputStream()
        val uri = Uri.parse("content://documents/report.pdf")
        shadowOf(activity.contentResolver).registerOutputStream(uri, out)
        // The page sends the file as Base64 without line breaks, and the bytes written must be the
        // decoded text.
        val pdf = JSONObject().put("data", Base64.encodeToString("%PDF-1.4 vault".toByteArray(), Base64.NO_WRAP))
            .put("fileName", "report.pdf").put("fileType", "application/pdf")
        pageCall("saveFile", "f1", pdf.toString())
        val create = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        assertEquals("report.pdf", create.intent.getStringExtra(Intent.EXTRA_TITLE))
        // Writing happens only on RESULT_OK with a uri; the registered stream captures the bytes.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals("%PDF-1.4 vault".toByteArray(), out.toByteArray())
        assertEquals(activity.getString(R.string.FILE_SAVE_SUCCESS), ShadowToast.getTextOfLatestToast())

        out.reset()
        // This second save is cancelled, so its data is never written.
        pageCall("saveFile", "f2", pdf.put("fileType", "text/plain").put("data", "notes").toString())
        val second = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, out.size())
        assertEquals(activity.getString(R.string.FILE_SAVE_USER_CANCEL), ShadowToast.getTextOfLatestToast())

        // A document that cannot be written is reported, and the app goes on.
        val full = Uri.parse("content://documents/full.txt")
        shadowOf(activity.contentResolver).registerOutputStream(full, object : OutputStream() {
            override fun write(b: Int) = throw IOException("No space left on device")
        })
        // pdf still holds the text/plain values from the previous save. The stream throws on the
        // first byte, and the IOException message is logged under the tag Exception while the app
        // keeps running.
        pageCall("saveFile", "f3", pdf.toString())
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(full))
        assertEquals("No space left on device", ShadowLog.getLogsForTag("Exception").last().msg)

        var picked: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Although the page asks for images, the chooser intent is for any type, and the picked
        // uri comes back as a one-element array.
        shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, ValueCallback { picked = it }, params)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals("*/*", chooser.intent.type)
        val file = Uri.parse("content://documents/import.csv")
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), picked!!.toList())
    }

    @Test
    fun chosenLanguageIsSavedAppliedAndAnswered() {
        startApp()
        pageCall("changeLocale", "l1", "de")
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(activity).getString("Locale.Helper.Selected.Language", null))
        // The language is applied to the running activity's configuration, not only saved.
        assertEquals("de", activity.resources.configuration.locales[0].language)
        pageCall("getLocale", "l2")
        assertEquals("de", resultOf(settled("l2")))

        // A value stored in resource-qualifier form, es-rMX, is answered as the tag es-MX.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Locale.Helper.Selected.Language", "es-rMX").commit()
        pageCall("getLocale", "l3")
        assertEquals("es-MX", resultOf(settled("l3")))
    }

    @Test
    fun tileStartsTheAppInANewTask() {
        val tile = Robolectric.buildService(OpenAppTile::class.java).create().get()
        tile.onClick()
        val started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The tile is not an activity, so starting one from it needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // From target 34 on the platform refuses startActivityAndCollapse(Intent); Robolectric does not show it.
        assertTrue(tile.applicationInfo.targetSdkVersion < 34)
    }
}
