/*
 * Forwards a tap to the back-button callback exposed by the given SsoWebView. The callback is
 * fetched through its getter on each tap, so a callback set later is honored. When it is null, the
 * tap does nothing.
 */
package app.debug.overlay;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SsoBackClickListener implements View.OnClickListener {
    public final SsoWebView ssoWebView;

    public SsoBackClickListener(SsoWebView ssoWebView) {
        this.ssoWebView = ssoWebView;
    }

    @Override
    public final void onClick(View view) {
        SsoWebView this$0 = this.ssoWebView;
        Function0<Unit> ssoBackButtonPressedListener = this$0.getSsoBackButtonPressedListener();
        if (ssoBackButtonPressedListener != null) {
            ssoBackButtonPressedListener.invoke();
        }
    }
}
