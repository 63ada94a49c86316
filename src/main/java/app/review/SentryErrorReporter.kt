/*
 * Error reporting that always writes to logcat and forwards to Sentry only when Sentry is enabled.
 */
package app.review

import android.util.Log
import app.error.ErrorReporter

object SentryErrorReporter : ErrorReporter {

    override fun reportException(e: Exception) {
        Log.e("Exception", e.message, e)
        if (io.sentry.Sentry.isEnabled()) {
            io.sentry.Sentry.captureException(e)
        }
    }

    /**
     * Messages are logged at error level under the tag ERROR.
     */
    override fun captureMessage(message: String) {
        Log.e("ERROR", message)
        if (io.sentry.Sentry.isEnabled()) {
            io.sentry.Sentry.captureMessage(message)
        }
    }
}
