/*
 * Builds a new JSONObject on each call, passing null for the API, sync, socket, notify, config,
 * CDN and Sentry names.
 */
package app.auth.model

import org.json.JSONObject

class ServerConfig {
    fun createDefaultConfig(): JSONObject {
        val config = JSONObject()
        config.put("API_URL", null)
        config.put("SYNC_URL", null)
        config.put("WSS_URL", null)
        config.put("NOTIFY_URL", null)
        config.put("CONFIG_URL", null)
        config.put("CDN_URL", null)
        config.put("SENTRY_DSN", null)

        return config
    }
}
