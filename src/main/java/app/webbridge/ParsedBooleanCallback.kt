/*
 * Resumes a waiting coroutine with true only when the received text is "true", ignoring case.
 */
package app.webbridge

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ParsedBooleanCallback(private val continuation: Continuation<Boolean>) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        continuation.resume(value.toBoolean())
    }
}
