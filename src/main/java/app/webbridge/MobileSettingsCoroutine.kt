/*
 * Loads the session status from the native handler, which must be set, and resolves the page
 * promise with it as a JSON object of six flags.
 */
package app.webbridge

import org.json.JSONObject

suspend fun getMobileSettings(bridge: BridgeWebViewClient, promiseId: String) {
    val handler = bridge.nativeCommandHandler!!
    val status = handler.loadSession()

    val settingsJson = JSONObject().apply {
        put("biometryStatus", status.biometryStatus)
        put("hasBiometryBeenEnabledByUser", status.isEnabled)
        put("isAutoFillEnabled", status.isEnrolled)
        put("isAutoFillSupported", status.isAvailable)
        put("isDeviceSecure", status.isSecure)
        put("isScreenshotEnabled", status.isLocked)
    }.toString()
    bridge.resolvePromise(promiseId, settingsJson)
}
