/*
 * Routes autofill errors to the reporter of a DefaultComponentConfig created anew on each call.
 */
package lib.vault.core

import app.error.DefaultComponentConfig

/**
 * Shared options of the autofill service; errors go to the default config's reporter.
 */
object AutoFillDefaultOptions {
    fun onError(e: Exception) {
        DefaultComponentConfig().errorReporter.reportException(e)
    }
}
