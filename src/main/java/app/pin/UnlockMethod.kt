package app.pin

/**
 * The ways to unlock, with ordinals 0 through 3 in this order.
 */
enum class UnlockMethod {
    NONE, WEB_VIEW, PIN, ENABLE_AUTO_FILL
}
