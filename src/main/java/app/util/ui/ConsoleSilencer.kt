/*
 * Swallows WebView console messages by reporting each one as already handled.
 */
package app.util.ui

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class ConsoleSilencer: WebChromeClient() {
    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        return true
    }

}
