/*
 * A no-argument callback whose stage code picks one action on a PasswordManagerComponentWithPin.
 * Stage 0 opens autofill settings through the component's activityResultHandlers, 1 switches to
 * the WEB_VIEW unlock method, 2 prepares PIN verification with biometry pending, 3 resets the web
 * app, and 4 sets up biometry. Stage 2 is the longest path. It marks biometry pending, resets the
 * PIN screen's attempt count and shows the PIN method. When the store has a username, it then
 * clears the PIN input and asks the component to verify that user's PIN. Reading viewBinding,
 * pinModule or activityResultHandlers while unset throws an uninitialized-property exception.
 */
package com.elrilio.android.sdk;

import com.elrilio.android.sdk.PasswordManagerComponentWithPin;

import app.pin.UnlockMethod;
import app.ui.binding.AutoFillPromptBinding;
import app.auth.storage.AuthStore;
import app.util.ui.FileDownloader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PinFlowStep extends Lambda implements Function0 {

    // selects which of the merged callbacks this instance runs
    public final int stage;
    public final Object component;

    public PinFlowStep(int stage, Object component) {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.stage = stage;
        this.component = component;
    }

    @Override
    public final Object invoke() {
        int stage = this.stage;

        if(stage != 0) {
            if(stage != 1) {
                if(stage != 2) {
                    if(stage != 3) {
                        if(stage != 4) {
                            // Any stage outside 0 to 4 throws a NullPointerException.
                            throw null;
                        } else {
                            PasswordManagerComponentWithPin component = (PasswordManagerComponentWithPin)this.component;
                            component.setupBiometry();
                            return Unit.INSTANCE;
                        }
                    } else {
                        ((PasswordManagerComponentWithPin)this.component).resetWebApp();
                        return Unit.INSTANCE;
                    }
                } else {
                    PasswordManagerComponentWithPin component = (PasswordManagerComponentWithPin)this.component;
                    // Set before the viewBinding check, so the pending flag stays on if a later
                    // step throws.
                    component.setBiometryPending(true);
                    AutoFillPromptBinding viewBinding = component.viewBinding;
                    if (viewBinding != null) {
                        viewBinding.pinScreen.resetAttemptCount();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                        throw null;
                    }

                    // The PIN method is shown before pinModule is read, so a missing pinModule
                    // throws only after the screen has already switched.
                    component.showScreen(UnlockMethod.PIN);
                    AuthStore pinModule = component.pinModule;
                    if(pinModule != null) {
                        String username = pinModule.getUsername();
                        // With no stored username the method still returns Unit, but it skips
                        // clearing the input and starting verification.
                        if(username != null) {
                            // viewBinding is read again here instead of reusing the earlier local,
                            // so the same uninitialized check repeats.
                            AutoFillPromptBinding binding = component.viewBinding;
                            if (binding != null) {
                                binding.pinScreen.clearPinInput();
                                component.showPinVerification(username);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
                                throw null;
                            }
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("pinModule");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            } else {
                ((PasswordManagerComponentWithPin)this.component).showScreen(UnlockMethod.WEB_VIEW);
                return Unit.INSTANCE;
            }
        } else {
            FileDownloader activityResultHandlers = ((PasswordManagerComponentWithPin)this.component).activityResultHandlers;
            if (activityResultHandlers == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activityResultHandlers");
                throw null;
            }
            activityResultHandlers.openAutofillSettings();
            return Unit.INSTANCE;
        }
    }
}
