/*
 * Passes the master password to the component's script result listener, if one is set.
 */
package app.pin

import com.elrilio.android.sdk.PasswordManagerComponent

class MasterPasswordAction(private val component: PasswordManagerComponent) : (String) -> Unit {
    override fun invoke(masterPassword: String) {
        if (component.scriptResultListener != null) {
            // When no listener is set, the password is dropped.
            component.scriptResultListener!!.invoke(masterPassword)
        }
    }
}
