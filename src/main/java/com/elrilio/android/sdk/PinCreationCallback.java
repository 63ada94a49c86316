/*
 * A one-argument callback that holds a stage code and a component reference, and casts the
 * component to PasswordManagerComponentWithPin when it runs. Stage 0 passes the input string to
 * openUrlInBrowser. Stage 1 treats the input as a newly created PIN: it marks a web app reload
 * pending, shows the PIN screen in CREATE mode with the stored username and that PIN, then
 * switches the component to the PIN unlock method. The component's pinModule and viewBinding must
 * be set before stage 1 runs.
 */
package com.elrilio.android.sdk;

import com.elrilio.android.sdk.PasswordManagerComponentWithPin;
import com.elrilio.android.sdk.ui.views.PinScreen;

import app.pin.UnlockMethod;
import app.ui.binding.AutoFillPromptBinding;
import app.auth.model.Credentials;
import app.auth.storage.AuthStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PinCreationCallback extends Lambda implements Function1 {

    // selects which of the merged callbacks this instance runs
    public final int stage;
    /**
     * Held as Object and cast in each handled stage, so a component of any other type fails with a
     * ClassCastException only when invoke runs.
     */
    public final Object component;

    public PinCreationCallback(int stage, Object component) {
        // Arity 1 matches the single parameter of Function1.
        super(1);
        this.stage = stage;
        this.component = component;
    }

    @Override
    public final Object invoke(Object input) {
        int stage = this.stage;
        if(stage != 0) {
            String pin;
            if(stage != 1) {
                // Any stage other than 0 or 1 ends in a NullPointerException, because throw null
                // throws one.
                throw null;
            } else {
                pin = (String)input;
                Intrinsics.checkNotNullParameter(pin, "it");
                PasswordManagerComponentWithPin component = (PasswordManagerComponentWithPin)this.component;
                // The flag is set before the lookups below, so it stays set even if pinModule or
                // viewBinding is missing and an exception follows.
                component.setWebAppReloadPending(true);

                AuthStore pinModule = component.pinModule;
                if(pinModule != null) {
                    String username = pinModule.getUsername();
                    AutoFillPromptBinding viewBinding = ((PasswordManagerComponentWithPin)this.component).viewBinding;
                    if(viewBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        throw null;
                    }
                    PinScreen pinScreen = viewBinding.pinScreen;
                    Intrinsics.checkNotNullExpressionValue(pinScreen, "viewBinding.pinScreen");
                    PinScreen.ScreenType screenType = PinScreen.ScreenType.CREATE;
                    // A null username from the store stops here with an exception instead of
                    // reaching Credentials.
                    Intrinsics.checkNotNull(username);
                    pinScreen.showScreen(screenType, new Credentials(username, pin), false, false);

                    ((PasswordManagerComponentWithPin)this.component).showScreen(UnlockMethod.PIN);
                    return Unit.INSTANCE;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("pinModule");
                    throw null;
                }
            }
        } else {
            String pin = (String)input;
            ((PasswordManagerComponentWithPin)this.component).openUrlInBrowser(pin);
            return Unit.INSTANCE;
        }
    }
}
