/*
 * Supplies the key that AccountDecryptor hex-decodes as the derivation salt, so it must be hex.
 */
package app.error

interface KeySource { val key: String }
