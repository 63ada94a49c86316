/*
 * Stores and restores a biometric-protected secret with an AES/GCM Android Keystore key named
 * ENCRYPTION_KEY. enrollBiometric prepares an encrypting cipher, and
 * authenticateWithEncryptedMessage prepares a decrypting one from the stored IV. Both hand the
 * cipher to showBiometricPrompt, and the listener receives it unlocked in the authentication
 * result's crypto object. The message is kept in EncryptedPrefs under CIPHER_KEY as JSON with
 * Base64 "ct" and "iv" fields, which loadEncryptedMessage decodes.
 */
package app.biometric

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64

import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import app.auth.storage.EncryptedPrefs

import java.security.KeyStore
import java.security.UnrecoverableKeyException
import java.util.concurrent.Executor

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import org.json.JSONObject

import passwatch.co.R

fun hasEncryptedMessage(context: Context, sharedPrefsFileName: String): Boolean {
    // Only checks that an entry exists; its content is not parsed.
    return EncryptedPrefs.getEncryptedString(context, CIPHER_KEY, sharedPrefsFileName) != null
}

@RequiresApi(Build.VERSION_CODES.M)
fun loadEncryptedMessage(context: Context, sharedPrefsFileName: String): EncryptedMessage? {
    val jsonString = EncryptedPrefs.getEncryptedString(context, CIPHER_KEY, sharedPrefsFileName) ?: return null
    // JSONObject and getString throw JSONException when the entry is not valid JSON or lacks
    // either field.
    val json = JSONObject(jsonString)
    val ct = json.getString(PREF_CIPHERTEXT)
    val iv = Base64.decode(json.getString(PREF_IV), Base64.NO_WRAP)
    val cipherText = Base64.decode(ct, Base64.NO_WRAP)
    return EncryptedMessage(cipherText, iv)
}

/***
 * Show biometric prompt
 */
fun showBiometricPrompt(activity: FragmentActivity, cryptoObject: BiometricPrompt.CryptoObject, config: PromptConfig, listener: BiometricListener) {
    val title = config.title
    // true allows strong biometrics or the device credential with no negative button. false passes
    // 0 as the allowed set and uses the configured negative text.
    val useDeviceCredentials = config.deviceCredentialOnly
    val negativeText: String?
    val allowedAuthenticators: Int
    if (useDeviceCredentials) {
        allowedAuthenticators = BIOMETRIC_STRONG or DEVICE_CREDENTIAL
        negativeText = null
    } else {
        allowedAuthenticators = 0
        negativeText = config.negativeButtonText
    }
    // build() checks that the title is set, that the authenticator combination is supported and
    // that negative text is set exactly when device credentials are not allowed.
    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(title)
        .setConfirmationRequired(true)
        .setAllowedAuthenticators(allowedAuthenticators)
        .apply { negativeText?.let { setNegativeButtonText(it) } }
        .build()
    // Executor running on the main thread
    val executor: Executor = ContextCompat.getMainExecutor(activity)
    val callback = BiometricCallback(listener)
    val prompt = BiometricPrompt(activity, executor, callback)
    // authenticate rejects a crypto object for Class 2 (Weak) biometrics, and for device credential
    // prior to API 30.
    prompt.authenticate(promptInfo, cryptoObject)
}

@RequiresApi(Build.VERSION_CODES.M)
fun authenticateWithEncryptedMessage(activity: FragmentActivity, encryptedMessage: EncryptedMessage, listener: BiometricListener) {
    // false keeps device credential out, so the USE_PIN string becomes the negative button text.
    val config = PromptConfig(false,activity.resources.getString(R.string.BIOMETRIC_PROMPT_LOGIN_TITLE), activity.resources.getString(R.string.USE_PIN))
    val iv = encryptedMessage.initializationVector
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")

    val keystore = KeyStore.getInstance("AndroidKeyStore")
    keystore.load(null)
    // Use the stored key, generating it when missing
    val key = keystore.getKey(ENCRYPTION_KEY, null) ?: run {
        // Same settings as createKey: a 128-bit AES/GCM key that requires user authentication, so
        // the cipher only works once the prompt unlocks it.
        val keySpec = KeyGenParameterSpec.Builder(ENCRYPTION_KEY, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(128)
            .setUserAuthenticationRequired(true)
            .build()
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(keySpec)
        keyGenerator.generateKey()
    }

    // 128 is the GCM tag length in bits. The IV must be the one saved when the message was
    // encrypted.
    cipher.init(Cipher.DECRYPT_MODE, key as SecretKey, GCMParameterSpec(128, iv))
    val cryptoObject = BiometricPrompt.CryptoObject(
        cipher
    )
    showBiometricPrompt(activity, cryptoObject, config, listener)
}

@RequiresApi(Build.VERSION_CODES.M)
fun enrollBiometric(activity: FragmentActivity, listener: BiometricListener) {
    // As with login, false means a negative button, here labelled with the CANCEL string.
    val config = PromptConfig(false, activity.resources.getString(R.string.BIOMETRIC_PROMPT_ENABLE_TITLE), activity.resources.getString(R.string.CANCEL))

    var cipher: Cipher
    try {
        cipher = createCipher()
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(
            ENCRYPTION_KEY))
    }catch (e: KeyPermanentlyInvalidatedException) {
        cipher = createCipher()
        cipher.init(Cipher.ENCRYPT_MODE, createKey(
            ENCRYPTION_KEY)
        )
    } catch (e: UnrecoverableKeyException) {
        cipher = createCipher()
        cipher.init(Cipher.ENCRYPT_MODE, createKey(
            ENCRYPTION_KEY)
        )
    }
    val cryptoObject = BiometricPrompt.CryptoObject(
        cipher
    )
    showBiometricPrompt(activity, cryptoObject, config, listener)
}

/**
 * Preference key for the stored JSON entry. The next two constants are that entry's field names,
 * and the last is the keystore alias.
 */
internal const val CIPHER_KEY = "60692eb6-e2ea-11eb-8d34-00155d66b226"
const val PREF_CIPHERTEXT = "ct"
const val PREF_IV = "iv"
const val ENCRYPTION_KEY = "BiometryKey"
