/*
 * Asks the wrapped PasswordManagerComponent to handle a back press on every tap. The component is
 * fixed at construction and is used without a null check, so it must be non-null.
 */
package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.PasswordManagerComponent;

public final class ComponentCallClickListener implements View.OnClickListener {
    public final PasswordManagerComponent component;

    public ComponentCallClickListener(PasswordManagerComponent passwordManagerComponent) {
        this.component = passwordManagerComponent;
    }

    @Override
    public final void onClick(View view) {
        PasswordManagerComponent onClick$component = this.component;
        onClick$component.handleBackPress();
    }
}
