/*
 * Passes the screenshot-listener on/off flag to the component's callback, if one is set.
 */
package app.pin

import com.elrilio.android.sdk.PasswordManagerComponent

class ScreenshotListenerAction(private val component: PasswordManagerComponent) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        if (this.component.enableScreenshotListener != null) {
            this.component.enableScreenshotListener!!.invoke(enabled)
        }
    }
}
