/*
 * Decides whether to show the Play in-app review flow. It spaces requests at least 14 days apart
 * using a timestamp kept in default preferences.
 */
package app.review

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.concurrent.TimeUnit

object ReviewPrompt {

    val REVIEW_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(14L)

    private val INITIAL_DELAY = TimeUnit.MINUTES.toMillis(2L)

    fun setLastShown(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("review_last_shown", System.currentTimeMillis()).apply()
    }

    fun maybeRequestReview(activity: Activity) {
        val currentTime = System.currentTimeMillis()
        val lastShown = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
            .getLong("review_last_shown", 0)
        val reviewCount = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
            .getInt("review_count", 0)
        // The first call only records the current time, so the earliest request comes more than 14
        // days later.
        if (lastShown == 0L) {
            setLastShown(activity.applicationContext)
            return
        }

        // Skips when review_count has reached 3 or the interval has not strictly passed: shown at
        // day 0, a call at exactly day 14 still returns.
        if (reviewCount >= 3 || lastShown + REVIEW_INTERVAL_MILLIS >= currentTime) {
            return
        }
        // Stamped before the request, so a failed or thrown request still waits out the full
        // interval.
        setLastShown(activity.applicationContext)
        try {
            Log.v("REVIEW", "Requested to show review")
            val manager = ReviewManagerFactory.create(activity.applicationContext ?: activity)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener(ReviewRequestListener(manager, activity))
        } catch (e: Exception) {
            Log.e("Exception", e.message, e)
            if (io.sentry.Sentry.isEnabled()) {
                io.sentry.Sentry.captureException(e)
            }
        }
    }
}
