/*
 * Holds the views of the enable-autofill card for direct field access.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * Views of the enable-autofill card, set once at construction.
 */
public final class EnableAutoFillBinding {
    public final FrameLayout root;
    public final MaterialButton enableButton;
    public final MaterialButton skipButton;
    public final TextView titleText;
    public final Button learnMoreButton;

    /**
     * Takes the views ready-made, without any lookup: the caller supplies each one from the
     * inflated card, and the fields keep whatever it passed, null included.
     */
    public EnableAutoFillBinding(final FrameLayout root, final MaterialButton enableButton, final MaterialButton skipButton, final TextView titleText, final Button learnMoreButton) {
        this.root = root;
        this.enableButton = enableButton;
        this.skipButton = skipButton;
        this.titleText = titleText;
        this.learnMoreButton = learnMoreButton;
    }
}
