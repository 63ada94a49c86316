/*
 * When run, sets the backPressedOnce field of the PIN component given at construction back to
 * false. Nothing else on the component changes.
 */
package app.pin;

import com.elrilio.android.sdk.PasswordManagerComponentWithPin;

public final class ClearFlagRunnable implements Runnable {
    public final PasswordManagerComponentWithPin component;

    public ClearFlagRunnable(final PasswordManagerComponentWithPin component) {
        this.component = component;
    }

    @Override
    public final void run() {
        PasswordManagerComponentWithPin component = this.component;
        int code = PasswordManagerComponentWithPin.REQUEST_CODE_NONE;
        component.backPressedOnce = false;
    }
}
