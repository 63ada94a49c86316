/*
 * Pairs a PIN password manager component with its container frame. Of the two frames passed in,
 * only the first is kept and container2 is ignored.
 */
package app.ui.holder;

import android.widget.FrameLayout;

import com.elrilio.android.sdk.PasswordManagerComponentWithPin;

public final class PasswordManagerHolder {
    public final PasswordManagerComponentWithPin passwordManager;
    public final FrameLayout container;

    public PasswordManagerHolder(final FrameLayout container, final FrameLayout container2, final PasswordManagerComponentWithPin passwordManager) {
        this.container = container;
        this.passwordManager = passwordManager;
    }
}
