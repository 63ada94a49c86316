/*
 * Subclasses the password autofill service and keeps the default autofill options as a field.
 */
package com.elrilio.android

import lib.vault.core.AutoFillDefaultOptions
import app.autofill.PasswordAutofillService

class AutoFillService : PasswordAutofillService() {
    val autoFillOptions = AutoFillDefaultOptions
}
