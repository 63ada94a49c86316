/*
 * Builds one autofill Dataset for a chosen account. The sharing key read from encrypted
 * preferences is set on a decryptor, and the password is decrypted once. Every field then gets
 * either that password or the username, under a popup that shows the account title.
 */
package app.autofill

import android.content.Context
import android.os.Parcelable
import android.service.autofill.Dataset
import android.view.View
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import android.widget.RemoteViews
import app.auth.model.Credentials
import app.auth.model.SaltHolder
import app.auth.storage.EncryptedPrefs
import app.crypto.decrypt.AccountDecryptor
import app.error.DefaultComponentConfig
import app.storage.model.Account
import passwatch.co.R

/**
 * Fills each field with the account's username or, for a password hint, its password decrypted
 * with the user's credentials and the saved sharing key.
 */
fun buildDataset(
    context: Context,
    packageName: String,
    androidIds: Array<Parcelable>,
    hints: Array<String>,
    credentials: Credentials,
    account: Account,
    options: DefaultComponentConfig
): Dataset {
    val decryptor = AccountDecryptor()
    // The key is looked up under a fixed name in the prefs file named by the options; if nothing
    // is stored, keySource is set to null.
    decryptor.keySource = EncryptedPrefs.getEncryptedString(
        context,
        "6840d904-8f10-11ec-b109-00155d7fefa2",
        options.prefsName
    )?.let { SaltHolder(it) }
    // Decrypted before the loop, even when no password field is present.
    val password = decryptor.decryptAccount(account, credentials)
    // The layout is loaded from the package named by packageName, so that must be the package
    // holding autofill_popup.
    val presentation = RemoteViews(packageName, R.layout.autofill_popup)
    presentation.setTextViewText(R.id.autofill_popup_text, account.title)
    val dataset = Dataset.Builder(presentation)
    androidIds.forEachIndexed { index, id ->
        val value = if (hints[index] == View.AUTOFILL_HINT_PASSWORD) password else account.username
        // Throws ClassCastException if an element is not an AutofillId.
        dataset.setValue(id as AutofillId, AutofillValue.forText(value))
    }
    return dataset.build()
}
