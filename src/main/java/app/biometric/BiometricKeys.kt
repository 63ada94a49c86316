/*
 * Creates and manages the Android Keystore AES key behind the biometric cipher. createKey clears
 * the alias through deleteStaleKey, then generates a 128-bit GCM key that needs user
 * authentication. getOrCreateKey returns the existing key or generates one with identical
 * settings. createCipher returns an uninitialised AES/GCM/NoPadding cipher for use with either
 * key.
 */
package app.biometric

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.annotation.RequiresApi

import java.security.KeyStore
import java.security.UnrecoverableKeyException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

@Throws(java.lang.Exception::class)
fun deleteStaleKey() {
    val keystore = KeyStore.getInstance("AndroidKeyStore")
    keystore.load(null)
    try {
        val key = keystore.getKey(ENCRYPTION_KEY, null)
        if (key != null) {
            return
        }
    }catch (e: UnrecoverableKeyException) {
        keystore.deleteEntry(ENCRYPTION_KEY)
    } catch (e: java.lang.Exception) {
        // Other keystore errors propagate to the caller, after the finally block has run.
        throw e
    } finally {
        // The entry is removed in every case
        keystore.deleteEntry(ENCRYPTION_KEY)

    }
}

@RequiresApi(Build.VERSION_CODES.M)
@Throws(java.lang.Exception::class)
fun createKey(keyName: String): SecretKey {
    // Remove the existing key entry before generating a new one
    deleteStaleKey()

    // These settings match getOrCreateKey's, so both paths yield the same kind of key.
    val keySpec = KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(128)
            .setUserAuthenticationRequired(true)
            .build()
    val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
    keyGenerator.init(keySpec)
    return keyGenerator.generateKey()
}

@Throws(java.lang.Exception::class)
fun createCipher(): Cipher {
    return Cipher.getInstance("AES/GCM/NoPadding")
}

@Throws(java.lang.Exception::class)
fun getOrCreateKey(keyName: String): SecretKey {
    val keystore = KeyStore.getInstance("AndroidKeyStore")
    keystore.load(null)
    val key = keystore.getKey(keyName, null)
    return if (key == null) {
        val keySpec = KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(128)
            .setUserAuthenticationRequired(true)
            .build()
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(keySpec)
        keyGenerator.generateKey()
    } else {
        // The cast throws ClassCastException if the alias holds a non-secret key.
        return key as SecretKey
    }
}
