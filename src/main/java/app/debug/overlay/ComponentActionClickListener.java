/*
 * Logs the wrapped PasswordManagerComponent out on every tap. The component is fixed at
 * construction and is called without a null check, so it must not be null.
 */
package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.PasswordManagerComponent;

public final class ComponentActionClickListener implements View.OnClickListener {
    public final PasswordManagerComponent component;

    public ComponentActionClickListener(PasswordManagerComponent passwordManagerComponent) {
        this.component = passwordManagerComponent;
    }

    @Override
    public final void onClick(View view) {
        PasswordManagerComponent onClick$component = this.component;
        onClick$component.logout();
    }
}
