/*
 * Marker with no members; JniSigner needs the runtime value to be an EncryptedPayload.
 */
package app.error

interface SignableParams
