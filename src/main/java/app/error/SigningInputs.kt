/*
 * Read-only contract grouping a salt, a numeric iteration count and a key pair.
 */
package app.error

interface SigningInputs {
    val salt: String
    val iterations: Number
    val publicKey: String
    val privateKey: String
}
