/*
 * Gathers a PIN screen's views into one object: the root, the submit and back buttons, the
 * indicator, two PinVerification views, the button row with its reset button, an icon and two text
 * lines. It also holds a nested KeyboardBinding for the keypad. Every constructor argument is
 * stored, so none is dropped. The keyboard binding is taken whole, so its split between keyboard
 * and buttons carries over unchanged.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.elrilio.android.sdk.ui.components.PinIndicator;
import com.elrilio.android.sdk.ui.components.PinVerification;

public final class PinBinding {
    public final ConstraintLayout root;
    public final MaterialButton submitButton;
    public final PinIndicator pinIndicator;
    public final Button backButton;
    /**
     * Reached as keyboardBinding.keyboard or through its button fields, whichever side that
     * binding filled; the other side is null.
     */
    public final KeyboardBinding keyboardBinding;
    public final ImageView icon;
    public final PinVerification firstPinVerification;
    public final PinVerification secondPinVerification;
    public final LinearLayout buttonRow;
    public final Button resetButton;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;

    public PinBinding(final ConstraintLayout root, final MaterialButton submitButton, final PinIndicator pinIndicator, final Button backButton, final KeyboardBinding keyboardBinding, final ImageView icon, final PinVerification firstPinVerification, final PinVerification secondPinVerification, final LinearLayout buttonRow, final Button resetButton, final AppCompatTextView titleText, final AppCompatTextView subtitleText) {
        this.root = root;
        this.submitButton = submitButton;
        this.pinIndicator = pinIndicator;
        this.backButton = backButton;
        this.keyboardBinding = keyboardBinding;
        this.icon = icon;
        this.firstPinVerification = firstPinVerification;
        this.secondPinVerification = secondPinVerification;
        this.buttonRow = buttonRow;
        this.resetButton = resetButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
