/*
 * Inflates activity_auto_fill and exposes its root with three child views: the autofill component,
 * the not-logged-in screen and the PIN screen. The root is inflated without a parent and is not
 * attached, so the caller has to place it, for example as content.
 */
package app.ui.binding;

import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillComponent;
import com.elrilio.android.sdk.ui.views.NotLoggedInScreen;
import com.elrilio.android.sdk.ui.views.PinScreen;

import passwatch.co.R;

public final class AutoFillBinding {
    public final ConstraintLayout root;
    public final PasswordManagerAutoFillComponent autoFillComponent;
    public final NotLoggedInScreen notLoggedInScreen;
    public final PinScreen pinScreen;

    public AutoFillBinding(final ConstraintLayout root, final PasswordManagerAutoFillComponent autoFillComponent, final NotLoggedInScreen notLoggedInScreen, final PinScreen pinScreen) {
        this.root = root;
        this.autoFillComponent = autoFillComponent;
        this.notLoggedInScreen = notLoggedInScreen;
        this.pinScreen = pinScreen;
    }

    public static AutoFillBinding inflate(final LayoutInflater inflater) {
        final ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.activity_auto_fill, null, false);
        // Each child is found by id under the new root. A missing id leaves that field null rather
        // than failing here.
        return new AutoFillBinding(root, root.findViewById(R.id.auto_fill_component), root.findViewById(R.id.not_logged_in_screen), root.findViewById(R.id.pin_screen));
    }
}
