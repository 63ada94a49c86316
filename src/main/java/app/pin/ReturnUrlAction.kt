/*
 * Handles a URL match in the sign-in web view. It resolves the pending promise with that URL and
 * removes the view.
 */
package app.pin

import android.util.Log
import app.webbridge.WebViewController
import com.elrilio.android.sdk.PasswordManagerComponent
import org.json.JSONObject

class ReturnUrlAction(private val component: PasswordManagerComponent, private val webAuthView: WebViewController): (String) -> Unit {

    override fun invoke(returnUrl: String) {
        val webInterface = component.webInterface
        val promiseId = webInterface.ssoRedirectUrl
        if (promiseId != null) {
            // For a return URL u, the promise receives the JSON string {"url": u}.
            val jsonObject = JSONObject()
            jsonObject.put("url", returnUrl)
            Log.v("JSON", "SSO redirect resolved")
            webInterface.resolvePromise(promiseId, jsonObject.toString())
            webInterface.ssoRedirectUrl = null
        }
        // Teardown happens even when no promise is pending, unlike in CancelWebAuthAction.
        webAuthView.webView.destroy()
        component.removeView(webAuthView.container)
    }
}
