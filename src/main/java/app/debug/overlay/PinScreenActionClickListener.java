/*
 * Calls onPinIncorrect on the given PinScreen on every tap, so the screen's wrong-PIN handling can
 * be triggered by hand. There is no null guard, so the screen must be set.
 */
package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.ui.views.PinScreen;

public final class PinScreenActionClickListener implements View.OnClickListener {
    public final PinScreen pinScreen;

    public PinScreenActionClickListener(PinScreen pinScreen) {
        this.pinScreen = pinScreen;
    }

    @Override
    public final void onClick(View view) {
        PinScreen onClick$view = this.pinScreen;
        int onClick$arrowAnimDuration = PinScreen.INITIAL_STATE;
        onClick$view.onPinIncorrect();
    }
}
