package app.pin

import app.auth.model.Credentials
import com.elrilio.android.sdk.PasswordManagerComponentWithPin

/**
 * Receives the entered PIN string and delegates it to
 * [PasswordManagerComponentWithPin.verifyPin].
 */
internal class PinEntryHandler(
  private val pinComponent: PasswordManagerComponentWithPin
) : (String, Credentials) -> Unit {

  /**
   * The credentials argument is ignored; only the PIN goes to verifyPin.
   */
  override fun invoke(pin: String, credentials: Credentials) {
    pinComponent.verifyPin(userPin = pin)
  }
}
