/*
 * Keeps the container, the enable-autofill view, the password manager component and the PIN screen
 * of a prompt layout as fields. The ImageView and second FrameLayout passed to the constructor are
 * taken but not stored, so no field exposes them.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrilio.android.sdk.PasswordManagerComponent;
import com.elrilio.android.sdk.ui.views.EnableAutoFillView;
import com.elrilio.android.sdk.ui.views.PinScreen;

public final class AutoFillPromptBinding {
    public final FrameLayout container;
    public final EnableAutoFillView autoFillView;
    public final PasswordManagerComponent passwordManager;
    public final PinScreen pinScreen;

    public AutoFillPromptBinding(final FrameLayout container, final EnableAutoFillView autoFillView, final ImageView imageView, final FrameLayout frameLayout, final PasswordManagerComponent passwordManager, final PinScreen pinScreen) {
        this.container = container;
        this.autoFillView = autoFillView;
        this.passwordManager = passwordManager;
        this.pinScreen = pinScreen;
    }
}
