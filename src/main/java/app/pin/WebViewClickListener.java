/*
 * On any click, asks the PIN component given at construction to show its web view screen through
 * showScreen(UnlockMethod.WEB_VIEW). The clicked view itself is not used.
 */
package app.pin;

import android.view.View;

import com.elrilio.android.sdk.PasswordManagerComponentWithPin;

public final class WebViewClickListener implements View.OnClickListener {
    public final PasswordManagerComponentWithPin component;

    public WebViewClickListener(final PasswordManagerComponentWithPin component) {
        this.component = component;
    }

    @Override
    public final void onClick(View view) {
        PasswordManagerComponentWithPin component = this.component;
        int code = PasswordManagerComponentWithPin.REQUEST_CODE_NONE;
        component.showScreen(UnlockMethod.WEB_VIEW);
    }
}
