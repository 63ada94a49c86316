/*
 * On every tap, runs a script in the wrapped component that requests the native 'handleSSOWindow'
 * call with a fixed URL and redirect prefix. The script shows the resolved value as JSON in an
 * alert, or "Rejected" if the call fails.
 */
package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.PasswordManagerComponent;

public final class SsoWindowClickListener implements View.OnClickListener {
    public final PasswordManagerComponent component;

    public SsoWindowClickListener(PasswordManagerComponent passwordManagerComponent) {
        this.component = passwordManagerComponent;
    }

    @Override
    public final void onClick(View view) {
        PasswordManagerComponent onClick$component = this.component;
        // The second argument is null, so no callback receives the script's evaluation result. Any
        // outcome is visible only through the alerts the script raises.
        onClick$component.evaluateScript("window.Services[\"default\"].MobileService.executeNativeCall('handleSSOWindow', {\n  url: 'https://portal.example',\n  redirectUrlPrefix: 'https://account.example/personal'\n}).then((v) => {\n  alert(JSON.stringify(v))\n}).catch(() => {\n  alert(\"Rejected\")\n})", null);
    }
}
