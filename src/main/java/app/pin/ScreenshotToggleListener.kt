package app.pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

/**
 * Forwards a boolean toggle to the component's screenshot listener,
 * allowing screenshots to be enabled or disabled.
 */
internal class ScreenshotToggleListener(
  private val pinComponent: PasswordManagerComponentWithPin
) : (Boolean) -> Unit {

  override fun invoke(enable: Boolean) {
    // The safe call does nothing while no screenshot listener is set.
    pinComponent.enableScreenshotListener?.invoke(enable)
  }
}
