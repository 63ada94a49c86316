/*
 * Exposes build details through SigningInputs: salt is environment, publicKey is version,
 * privateKey is branch, and iterations is always 2.
 */
package app.auth.model

import app.error.SigningInputs

class BuildInfo(
    val environment: String,
    val branch: String,
    val version: String,
) : SigningInputs {
    override val salt: String
        get() = environment

    override val iterations: Number
        get() = 2

    override val publicKey: String
        get() = version

    override val privateKey: String
        get() = branch
}
