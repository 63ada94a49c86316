/*
 * Exposes the given salt string as KeySource.key, unchanged on every read.
 */
package app.auth.model

import app.error.KeySource

class SaltHolder(private val salt: String) : KeySource {
    override val key: String
        get() = salt
}
