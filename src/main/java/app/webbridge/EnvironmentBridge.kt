/*
 * Exposes to page script a JSON map from each provider key to its default config, with the first
 * provider's config also stored under "default".
 */
package app.webbridge

import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import app.error.ComponentSettings
import org.json.JSONObject

class EnvironmentBridge : WebViewClient() {
    lateinit var options: ComponentSettings

    @JavascriptInterface
    fun getProductEnvironmentUrls(): String? {
        // options must be set before script calls in; null providers yield null, and an empty list
        // throws.
        val providers = options.providers ?: return null
        if (providers.isEmpty()) throw Exception("You have to define at least one config")
        val urlsMap = JSONObject()
        providers.forEachIndexed { index, (key, value) ->
            if (index == 0) urlsMap.put(
                "default", value.createDefaultConfig()
            )
            urlsMap.put(key, value.createDefaultConfig())
        }
        return urlsMap.toString()
    }
}
