/*
 * Handles the back button during web sign-in by rejecting the pending promise and tearing down the
 * sign-in view.
 */
package app.pin

import app.webbridge.WebViewController
import com.elrilio.android.sdk.PasswordManagerComponent

class CancelWebAuthAction(private val component: PasswordManagerComponent, private val webAuthView: WebViewController): () -> Unit {

    override fun invoke() {
        val webInterface = component.webInterface
        val promiseId = webInterface.ssoRedirectUrl
        // ssoRedirectUrl holds the promise id. When it is null, the view is left in place.
        if (promiseId != null) {
            webInterface.rejectPromise(promiseId, "canceled")
            // Cleared so that a later ReturnUrlAction cannot settle the same promise again.
            webInterface.ssoRedirectUrl = null
            webAuthView.webView.destroy()
            component.removeView(webAuthView.container)
        }
    }
}
