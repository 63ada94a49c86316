/*
 * Checks an entered PIN on the IO dispatcher and, when it matches, hides and clears the PIN
 * screen, then reloads every stored account into the results list, sorted and filtered by the
 * current query. A wrong PIN only tells the PIN screen.
 */
package app.autofill

import android.view.View
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerifyPinCoroutine(val activity: PasswordManagerAutoFillActivity, val pin: String) {
    suspend operator fun invoke() {
        if (withContext(Dispatchers.IO) { activity.pinModule.verifyPin(pin) }) {
            val credentials = withContext(Dispatchers.IO) { activity.pinModule.getCredentials() }
            activity.viewBinding.pinScreen.visibility = View.GONE
            activity.viewBinding.pinScreen.clearPinInput()

            // Without credentials the PIN screen is still hidden, but the list is not reloaded.
            if (credentials != null) {
                activity.viewBinding.autoFillComponent.run {
                    GlobalScope.launch(Dispatchers.Main) {
                        val accounts = withContext(Dispatchers.IO) {
                            // A null result from getAll becomes an empty array, so the list ends
                            // up empty.
                            databaseManager.database.accountDao()!!.getAll() ?: emptyArray()
                        }
                        resultsAdapter.filtered.clear()
                        resultsAdapter.apply {
                            this.accounts = accounts
                            accounts.sortWith(AccountComparator.INSTANCE)
                            filter(query)
                        }
                        resultsAdapter.notifyDataSetChanged()
                    }
                }
            }
        } else {
            activity.viewBinding.pinScreen.onPinIncorrect()
        }
    }
}
