package app.debug.overlay;

import android.view.View;

import i.Unit;
import i.i.a.Function0;
import i.i.b.Intrinsics;

public final class SsoBackClickListener implements View.OnClickListener {
    public final SsoWebView ssoWebView;

    public SsoBackClickListener(SsoWebView ssoWebView) {
        this.ssoWebView = ssoWebView;
    }

    @Override
    public final void onClick(View view) {
        SsoWebView this$0 = this.ssoWebView;
        Intrinsics.e(this$0, "this$0");
        // The listener is fetched at click time, so a later replacement is honoured. With none
        // set, the click does nothing.
        Function0<Unit> ssoBackButtonPressedListener = this$0.getSsoBackButtonPressedListener();
        if (ssoBackButtonPressedListener != null) {
            ssoBackButtonPressedListener.invoke();
        }
    }
}
