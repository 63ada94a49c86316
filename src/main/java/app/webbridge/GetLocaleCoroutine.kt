/*
 * Resolves the page promise with the native handler's locale; the handler must be set.
 */
package app.webbridge

suspend fun getLocale(bridge: BridgeWebViewClient, promiseId: String) {
    val handler = bridge.nativeCommandHandler!!
    bridge.resolvePromise(promiseId, handler.getLocale())
}
