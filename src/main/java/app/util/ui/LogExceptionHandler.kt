/*
 * Reports errors only to local output: exceptions as stack traces and messages as error-level
 * logcat lines tagged ERROR.
 */
package app.util.ui

import android.util.Log
import app.error.ErrorReporter

class LogExceptionHandler: ErrorReporter {
    override fun reportException(exception: Exception) {
        exception.printStackTrace()
    }

    override fun captureMessage(message: String){
        Log.e("ERROR",message)
    }
}
