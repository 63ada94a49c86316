/*
 * Resumes a waiting coroutine with build info read from a JSON string. Missing keys become empty
 * strings, and unparsable text gives an all-empty BuildInfo, so the coroutine still resumes.
 */
package app.webbridge

import android.webkit.ValueCallback
import app.auth.model.BuildInfo
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class EnvironmentCallback(private val continuation: Continuation<BuildInfo>) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        try {
            val json = JSONObject(value)
            continuation.resume(
                BuildInfo(
                    json.optString("environment"),
                    json.optString("branch"),
                    json.optString("version")
                )
            )

        } catch (e: Exception) {
            continuation.resume(BuildInfo("", "", ""))
        }

    }
}
