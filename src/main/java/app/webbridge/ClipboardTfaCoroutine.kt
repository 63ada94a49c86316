/*
 * Resolves the page promise with a six-digit code from the first clipboard item, with spaces
 * removed, or with JSON null when nothing fits.
 */
package app.webbridge

import android.content.ClipboardManager
import androidx.core.content.ContextCompat
import org.json.JSONObject

suspend fun clipboardTfa(bridge: BridgeWebViewClient, promiseId: String) {
    val context = bridge.webView.context
    val clipboard = ContextCompat.getSystemService(context, ClipboardManager::class.java)

    val code = clipboard?.run {
        // Missing text becomes "null" and fails the check; "123 456" passes as "123456".
        primaryClip?.getItemAt(0)?.text
            .toString()
            .replace(" ", "")
            .takeIf { it.length == 6 && it.all { char -> char in '0'..'9' } }
    }

    bridge.resolvePromise(promiseId, JSONObject().put("tfaCode", code ?: JSONObject.NULL).toString())
}
