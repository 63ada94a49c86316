package app.auth.model

import app.error.KeySource

class SaltHolder(private val salt: String) : KeySource {
    override fun getKey(): String = salt
}
