/*
 * Calls onResume on the wrapped PasswordManagerComponent on every tap. The component is fixed at
 * construction and is used without a null check, so it must be non-null.
 */
package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.PasswordManagerComponent;

public final class ComponentHideClickListener implements View.OnClickListener {
    public final PasswordManagerComponent component;

    public ComponentHideClickListener(PasswordManagerComponent passwordManagerComponent) {
        this.component = passwordManagerComponent;
    }

    @Override
    public final void onClick(View view) {
        PasswordManagerComponent onClick$component = this.component;
        onClick$component.onResume();
    }
}
