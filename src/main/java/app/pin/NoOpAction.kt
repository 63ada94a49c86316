/*
 * Does nothing when invoked; the component argument is never stored.
 */
package app.pin

import com.elrilio.android.sdk.PasswordManagerComponentWithPin

/** No-operation stub. */
internal class NoOpAction(
  pinComponent: PasswordManagerComponentWithPin
) : () -> Unit {
  override fun invoke() {}
}
