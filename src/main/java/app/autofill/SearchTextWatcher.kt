/*
 * Re-filters the autofill results on each keystroke in the search field and swaps its icon between
 * clear and search.
 */
package app.autofill

import android.text.Editable
import android.text.TextWatcher
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent
import passwatch.co.R

class SearchTextWatcher(private val component: PasswordManagerAutoFillComponent) :  TextWatcher {
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        component.resultsAdapter.apply {
            // The query is kept on the adapter before filtering so a later reload of accounts can
            // apply it again.
            query = text.toString()
            filter(query)
        }

        if (text.isNotEmpty()) component.viewBinding.icon.setImageResource(R.drawable.ic_clear)
        else component.viewBinding.icon.setImageResource(R.drawable.ic_search)
    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
