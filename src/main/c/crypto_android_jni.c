/*
 * crypto-android-jni: the native half of com.elrilio.android.sdk.crypto.JNIBridge, on OpenSSL's libcrypto.
 *
 * getMsgFromJni  decrypts an SJCL-style record: PBKDF2-HMAC-SHA256(password, salt, iterations) gives a
 *                keySize-byte AES key; the record is AES-CCM with a 64-bit tag appended to the ciphertext and
 *                the nonce cut from the record's iv as SJCL does (15 - L bytes, L the length field size).
 * encryptCbc     AES-256-CBC with PKCS#7 padding, keyed with SHA-256(password); returns iv || ciphertext.
 * decryptCbc     the reverse of encryptCbc; returns the plaintext as a UTF-8 string.
 * Failures throw java.lang.IllegalStateException.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#define CCM_TAG_BYTES 8
#define CBC_IV_BYTES 16

static void throw_failure(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (cls != NULL) (*env)->ThrowNew(env, cls, message);
}

static jstring utf8_string(JNIEnv *env, const unsigned char *bytes, int length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    return (jstring) (*env)->NewObject(env, string_class, init, array, charset);
}

static unsigned char *copy_bytes(JNIEnv *env, jbyteArray array, int *length) {
    *length = (*env)->GetArrayLength(env, array);
    unsigned char *bytes = malloc(*length > 0 ? *length : 1);
    (*env)->GetByteArrayRegion(env, array, 0, *length, (jbyte *) bytes);
    return bytes;
}

static const EVP_CIPHER *ccm_cipher(int key_bytes) {
    switch (key_bytes) {
        case 16: return EVP_aes_128_ccm();
        case 24: return EVP_aes_192_ccm();
        case 32: return EVP_aes_256_ccm();
        default: return NULL;
    }
}

JNIEXPORT jstring JNICALL Java_com_elrilio_android_sdk_crypto_JNIBridge_getMsgFromJni(
        JNIEnv *env, jobject self, jbyteArray jiv, jbyteArray jciphertext, jbyteArray jpassword,
        jbyteArray jsalt, jint iterations, jint key_size) {
    int iv_len, ct_len, password_len, salt_len, plain_len = 0, ok = 0;
    unsigned char *iv = copy_bytes(env, jiv, &iv_len);
    unsigned char *ct = copy_bytes(env, jciphertext, &ct_len);
    unsigned char *password = copy_bytes(env, jpassword, &password_len);
    unsigned char *salt = copy_bytes(env, jsalt, &salt_len);
    unsigned char key[32];
    unsigned char *plain = NULL;
    const EVP_CIPHER *cipher = ccm_cipher(key_size);
    EVP_CIPHER_CTX *ctx = NULL;

    if (cipher != NULL && ct_len >= CCM_TAG_BYTES && iv_len >= 7 && iterations > 0 &&
        PKCS5_PBKDF2_HMAC((const char *) password, password_len, salt, salt_len, iterations,
                          EVP_sha256(), key_size, key) == 1) {
        int message_len = ct_len - CCM_TAG_BYTES;
        /* SJCL: the smallest length field L (2..4) that holds the message length, nonce = 15 - L bytes */
        int length_field = 2;
        while (length_field < 4 && (message_len >> (8 * length_field)) != 0) length_field++;
        if (length_field < 15 - iv_len) length_field = 15 - iv_len;
        int nonce_len = 15 - length_field;
        plain = malloc(message_len > 0 ? message_len : 1);
        ctx = EVP_CIPHER_CTX_new();
        if (ctx != NULL &&
            EVP_DecryptInit_ex(ctx, cipher, NULL, NULL, NULL) == 1 &&
            EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_CCM_SET_IVLEN, nonce_len, NULL) == 1 &&
            EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_CCM_SET_TAG, CCM_TAG_BYTES, ct + message_len) == 1 &&
            EVP_DecryptInit_ex(ctx, NULL, NULL, key, iv) == 1 &&
            EVP_DecryptUpdate(ctx, NULL, &plain_len, NULL, message_len) == 1 &&
            EVP_DecryptUpdate(ctx, plain, &plain_len, ct, message_len) == 1) {
            ok = 1;
        }
    }
    jstring result = NULL;
    if (ok) result = utf8_string(env, plain, plain_len);
    else throw_failure(env, "crypto_operation_failed");
    if (ctx != NULL) EVP_CIPHER_CTX_free(ctx);
    OPENSSL_cleanse(key, sizeof key);
    free(iv); free(ct); free(password); free(salt); free(plain);
    return result;
}

static int cbc(int encrypt, const unsigned char *password, int password_len, const unsigned char *iv,
               const unsigned char *in, int in_len, unsigned char *out, int *out_len) {
    unsigned char key[SHA256_DIGEST_LENGTH];
    int len = 0, final_len = 0, ok = 0;
    SHA256(password, password_len, key);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    if (ctx != NULL &&
        EVP_CipherInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, iv, encrypt) == 1 &&
        EVP_CipherUpdate(ctx, out, &len, in, in_len) == 1 &&
        EVP_CipherFinal_ex(ctx, out + len, &final_len) == 1) {
        *out_len = len + final_len;
        ok = 1;
    }
    EVP_CIPHER_CTX_free(ctx);
    OPENSSL_cleanse(key, sizeof key);
    return ok;
}

JNIEXPORT jbyteArray JNICALL Java_com_elrilio_android_sdk_crypto_JNIBridge_encryptCbc(
        JNIEnv *env, jclass cls, jbyteArray jpayload, jbyteArray jpassword) {
    int payload_len, password_len, out_len = 0;
    unsigned char *payload = copy_bytes(env, jpayload, &payload_len);
    unsigned char *password = copy_bytes(env, jpassword, &password_len);
    unsigned char *out = malloc(CBC_IV_BYTES + payload_len + 16);
    jbyteArray result = NULL;
    if (RAND_bytes(out, CBC_IV_BYTES) == 1 &&
        cbc(1, password, password_len, out, payload, payload_len, out + CBC_IV_BYTES, &out_len)) {
        result = (*env)->NewByteArray(env, CBC_IV_BYTES + out_len);
        (*env)->SetByteArrayRegion(env, result, 0, CBC_IV_BYTES + out_len, (const jbyte *) out);
    } else {
        throw_failure(env, "crypto_operation_failed");
    }
    free(payload); free(password); free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_elrilio_android_sdk_crypto_JNIBridge_decryptCbc(
        JNIEnv *env, jclass cls, jbyteArray jpayload, jbyteArray jpassword) {
    int payload_len, password_len, out_len = 0;
    unsigned char *payload = copy_bytes(env, jpayload, &payload_len);
    unsigned char *password = copy_bytes(env, jpassword, &password_len);
    unsigned char *out = malloc(payload_len + 16);
    jstring result = NULL;
    if (payload_len > CBC_IV_BYTES &&
        cbc(0, password, password_len, payload, payload + CBC_IV_BYTES, payload_len - CBC_IV_BYTES, out, &out_len)) {
        result = utf8_string(env, out, out_len);
    } else {
        throw_failure(env, "crypto_operation_failed");
    }
    free(payload); free(password); free(out);
    return result;
}
