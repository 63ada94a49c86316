/*
 * Saves the key from the SaltHolder in encrypted preferences under a fixed key in the store named
 * by the component options.
 */
package app.pin

import app.auth.model.SaltHolder
import app.auth.storage.EncryptedPrefs
import com.elrilio.android.sdk.PasswordManagerComponent

class SaveSharingKeysAction(private val component: PasswordManagerComponent) : (SaltHolder) -> Unit {

    override fun invoke(cryptoKeys: SaltHolder) {
        EncryptedPrefs.putEncryptedString(component.context, "6840d904-8f10-11ec-b109-00155d7fefa2", cryptoKeys.key, component.options.prefsName)
    }
}
