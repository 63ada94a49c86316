/*
 * Forwards a tap to the logout callback stored on the given PinScreen. The field is read at click
 * time, so a callback assigned after construction still runs. When it is null, the tap does
 * nothing.
 */
package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.ui.views.PinScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PinScreenCallbackClickListener implements View.OnClickListener {
    public final PinScreen pinScreen;

    public PinScreenCallbackClickListener(PinScreen pinScreen) {
        this.pinScreen = pinScreen;
    }

    @Override
    public final void onClick(View view) {
        PinScreen onClick$view = this.pinScreen;
        int onClick$arrowAnimDuration = PinScreen.INITIAL_STATE;
        Function0<Unit> action0 = onClick$view.logoutListener;
        if (action0 != null) {
            action0.invoke();
        }
    }
}
