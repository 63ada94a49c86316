/*
 * Opens web sign-in: it adds a WebViewController to the component and wires its callbacks, then
 * loads the start URL.
 */
package app.pin

import app.webbridge.WebViewController
import com.elrilio.android.sdk.PasswordManagerComponent

class StartWebAuthAction(private val component: PasswordManagerComponent) : (String, String) -> Unit {

    override fun invoke(url: String, redirectUrlPrefix: String) {
        val view = WebViewController(component.context)
        component.addView(view.container)
        // The return and cancel actions settle the promise only when ssoRedirectUrl holds an id at
        // that moment.
        view.onUrlMatched = ReturnUrlAction(component, view)
        view.container.ssoBackButtonPressedListener = CancelWebAuthAction(component, view)
        view.onPageLoaded = IgnoreStringAction
        // redirectUrlPrefix is handed over as baseUrl.
        view.baseUrl = redirectUrlPrefix
        view.webView.loadUrl(url)
        component.webContainer = view
    }
}
