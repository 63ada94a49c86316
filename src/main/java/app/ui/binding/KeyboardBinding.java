package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.elrilio.android.sdk.ui.components.ElriLioKeyboard;

/**
 * Exposes only the keyboard component of the given view hierarchy.
 */
public final class KeyboardBinding {
    public final ElriLioKeyboard keyboard;

    public KeyboardBinding(final View view, final LinearLayout linearLayout, final ElriLioKeyboard keyboard) {
        this.keyboard = keyboard;
    }
}
