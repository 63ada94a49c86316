/*
 * Stand-in for libsodium-jni's JNI library (libsodiumjni.so): the Maven artifact carries the Java classes
 * (org.libsodium.jni.SodiumJNI, NaCl) but no native library for Linux. This glue implements just the
 * SodiumJNI natives the app calls, on Debian's libsodium.
 */
#include <jni.h>
#include <sodium.h>

#define SODIUM_JNI(name) Java_org_libsodium_jni_SodiumJNI_##name

JNIEXPORT jint JNICALL SODIUM_JNI(sodium_1init)(JNIEnv *env, jclass cls) {
    return sodium_init();
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1box_1seal_1open)(JNIEnv *env, jclass cls, jbyteArray dst,
        jbyteArray src, jint src_len, jbyteArray public_key, jbyteArray secret_key) {
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *pk = (*env)->GetByteArrayElements(env, public_key, NULL);
    jbyte *sk = (*env)->GetByteArrayElements(env, secret_key, NULL);
    int result = crypto_box_seal_open((unsigned char *) out, (const unsigned char *) in, (unsigned long long) src_len,
                                      (const unsigned char *) pk, (const unsigned char *) sk);
    (*env)->ReleaseByteArrayElements(env, secret_key, sk, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, public_key, pk, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
    return result;
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1pwhash)(JNIEnv *env, jclass cls, jbyteArray dst, jint dst_len,
        jbyteArray password, jint password_len, jbyteArray salt, jint opslimit, jint memlimit, jint alg) {
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    jbyte *pw = (*env)->GetByteArrayElements(env, password, NULL);
    jbyte *s = (*env)->GetByteArrayElements(env, salt, NULL);
    int result = crypto_pwhash((unsigned char *) out, (unsigned long long) dst_len, (const char *) pw,
                               (unsigned long long) password_len, (const unsigned char *) s,
                               (unsigned long long) opslimit, (size_t) memlimit, alg);
    (*env)->ReleaseByteArrayElements(env, salt, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, password, pw, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
    return result;
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1pwhash_1str)(JNIEnv *env, jclass cls, jbyteArray dst,
        jbyteArray password, jint password_len, jint opslimit, jint memlimit) {
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    jbyte *pw = (*env)->GetByteArrayElements(env, password, NULL);
    int result = crypto_pwhash_str((char *) out, (const char *) pw, (unsigned long long) password_len,
                                   (unsigned long long) opslimit, (size_t) memlimit);
    (*env)->ReleaseByteArrayElements(env, password, pw, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
    return result;
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1pwhash_1strbytes)(JNIEnv *env, jclass cls) {
    return (jint) crypto_pwhash_strbytes();
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1pwhash_1opslimit_1min)(JNIEnv *env, jclass cls) {
    return (jint) crypto_pwhash_opslimit_min();
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1pwhash_1memlimit_1min)(JNIEnv *env, jclass cls) {
    return (jint) crypto_pwhash_memlimit_min();
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1pwhash_1opslimit_1interactive)(JNIEnv *env, jclass cls) {
    return (jint) crypto_pwhash_opslimit_interactive();
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1pwhash_1memlimit_1interactive)(JNIEnv *env, jclass cls) {
    return (jint) crypto_pwhash_memlimit_interactive();
}

JNIEXPORT jint JNICALL SODIUM_JNI(crypto_1pwhash_1opslimit_1moderate)(JNIEnv *env, jclass cls) {
    return (jint) crypto_pwhash_opslimit_moderate();
}
