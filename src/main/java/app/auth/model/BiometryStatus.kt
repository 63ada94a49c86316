/*
 * Immutable holder of a biometry status string and five boolean state flags.
 */
package app.auth.model

class BiometryStatus(
    val biometryStatus: String,
    val isEnabled: Boolean,
    val isEnrolled: Boolean,
    val isAvailable: Boolean,
    val isSecure: Boolean,
    val isLocked: Boolean,
)
