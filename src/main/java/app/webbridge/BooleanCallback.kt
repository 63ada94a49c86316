/*
 * Resumes a waiting coroutine with true only for the text "true" in any case; null resumes false.
 */
package app.webbridge

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BooleanCallback(private val continuation: Continuation<Boolean>) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        continuation.resume(value.toBoolean())
    }
}
