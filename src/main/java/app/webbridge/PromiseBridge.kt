/*
 * Keeps native callbacks keyed by promise ID. Page script reports outcomes through two interface
 * methods, and each of them posts a task to the main thread.
 */
package app.webbridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

/*
 * Lets the page resolve or reject pending native promises by ID.
 */
class PromiseBridge : WebViewClient() {
    val pendingPromises = mutableListOf<Pair<String, (Boolean, String?) -> Unit>>()
    var webView: WebView? = null

    /**
     * Handles only the first matching entry and removes it before the call; unknown IDs do
     * nothing.
     */
    fun resolvePromise(promiseId: String, success: Boolean, result: String?) {
        pendingPromises.find { it.first == promiseId }?.let {
            pendingPromises.remove(it)
            it.second(success, result)
        }
    }

    @JavascriptInterface
    fun resolveNativePromise(promiseId: String, result: String?) {
        // A new Handler on the main looper moves the work off the thread that runs script
        // interface calls.
        Handler(Looper.getMainLooper()).post(
            ResolvePromiseTask(this, promiseId, result),
        )
    }

    @JavascriptInterface
    fun rejectNativePromise(promiseId: String, result: String?) {
        Handler(Looper.getMainLooper()).post(
            RejectPromiseTask(this, promiseId, result),
        )
    }
}
