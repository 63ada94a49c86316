/*
 * Declares native functions implemented in the three libraries loaded by the init block, which
 * runs once, on first access to this object, loading crypto, ssl and then crypto-android-jni in
 * that order.
 */
package com.elrilio.android.sdk.crypto

internal object JNIBridge {

    init {
        System.loadLibrary("crypto")
        System.loadLibrary("ssl")
        System.loadLibrary("crypto-android-jni")
    }

    external fun getMsgFromJni(
        inVector: ByteArray,
        ciphertext: ByteArray,
        password: ByteArray,
        salt: ByteArray,
        iterations: Int,
        keySize: Int,
    ): String

    @JvmStatic
    external fun encryptCbc(
        payloadBytes: ByteArray,
        password: ByteArray,
    ): ByteArray

    @JvmStatic
    external fun decryptCbc(
        payloadBytes: ByteArray,
        password: ByteArray,
    ): String
}
