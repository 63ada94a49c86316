/*
 * A FrameLayout that shows the searchable account list for autofill. It holds the list binding,
 * configuration, database holder and an AccountAdapter. The hosting activity must assign the
 * lateinit fields and the selection listener right after inflation. setDomainSearch pushes a
 * domain into both the adapter filter and the search field.
 */
package com.elrilio.android.sdk.autofill

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.autofill.AccountAdapter
import app.auth.storage.EncryptedPrefs
import app.data.repo.AppDatabaseHolder
import app.error.ComponentConfig
import app.storage.model.Account
import app.ui.binding.AccountListBinding

/**
 * A null context throws NullPointerException.
 */
class PasswordManagerAutoFillComponent(context: Context?, attrs: AttributeSet?) :
    FrameLayout(context!!, attrs) {

    internal lateinit var viewBinding: AccountListBinding
    internal lateinit var options: ComponentConfig
    internal lateinit var databaseManager: AppDatabaseHolder                            /** the database manager reference */
    val resultsAdapter: AccountAdapter = AccountAdapter()
    /**
     * Must be assigned before any account in the list is selected, or reading it throws.
     */
    lateinit var accountSelectedListener: (Account) -> Unit

    /** @return the cached user read from the encrypted preferences. */
    val cachedUser
        get(): String? =
            EncryptedPrefs.getEncryptedString(
                context,
                "fb2ef3e0-8f15-11ec-9e4f-00155d7fefa2",
                options.prefsName
            )

    companion object {
        const val defaultCode = 0
    }

    /**
     * Sets the domain as search query and shows it in the search field.
     */
    fun setDomainSearch(domain: String) {
        resultsAdapter.domainSearch = domain
        resultsAdapter.filter(domain)
        viewBinding.searchField.setText(domain)
        // Moves the cursor to the end of the inserted domain.
        viewBinding.searchField.setSelection(domain.length)
    }

}
