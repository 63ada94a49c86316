/*
 * Holds an optional key source, null until assigned, that AccountDecryptor needs before
 * decrypting.
 */
package app.crypto.decrypt

import app.error.KeySource

abstract class CryptoBase {
    var keySource: KeySource? = null
}
