/*
 * Forwards a tap to the open-app callback exposed by the given NotLoggedInScreen. The callback is
 * fetched through its getter on each tap, so a callback set later is honored. When it is null, the
 * tap does nothing.
 */
package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.ui.views.NotLoggedInScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenAppClickListener implements View.OnClickListener {
    public final NotLoggedInScreen screen;

    public OpenAppClickListener(NotLoggedInScreen notLoggedInScreen) {
        this.screen = notLoggedInScreen;
    }

    @Override
    public final void onClick(View view) {
        NotLoggedInScreen onClick$view = this.screen;
        int onClick$arrowAnimDuration = NotLoggedInScreen.INITIAL_STATE;
        Function0<Unit> action0 = onClick$view.getOpenAppListener();
        if (action0 != null) {
            action0.invoke();
        }
    }
}
