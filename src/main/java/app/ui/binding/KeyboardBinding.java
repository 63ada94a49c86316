/*
 * Each instance comes from one of the two public constructors, and both delegate to the private
 * one. So one side is always null: either keyboard is set and all eleven button fields are null,
 * or the buttons are set and keyboard is null. Callers must check which kind they hold before
 * using a field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.elrilio.android.sdk.ui.components.ElriLioKeyboard;
import com.google.android.material.button.MaterialButton;

/**
 * Keyboard views, bound two ways: the PIN screen keeps only the keyboard component, and the
 * keyboard component keeps its grid's ten digit buttons and the delete button.
 */
public final class KeyboardBinding {
    public final ElriLioKeyboard keyboard;
    public final MaterialButton button0;
    public final MaterialButton button1;
    public final MaterialButton button2;
    public final MaterialButton button3;
    public final MaterialButton button4;
    public final MaterialButton button5;
    public final MaterialButton button6;
    public final MaterialButton button7;
    public final MaterialButton button8;
    public final MaterialButton button9;
    public final MaterialButton buttonDelete;

    /**
     * The View and LinearLayout arguments are not kept; only keyboard survives, and every button
     * field is null.
     */
    public KeyboardBinding(final View view, final LinearLayout linearLayout, final ElriLioKeyboard keyboard) {
        this(keyboard, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * The grid view is dropped and keyboard is left null. Because the first argument is null, this
     * call has to resolve to the private constructor, whose ElriLioKeyboard parameter is the more
     * specific match. Changing parameter types can change which constructor it picks.
     */
    public KeyboardBinding(final View grid, final MaterialButton button0, final MaterialButton button1, final MaterialButton button2, final MaterialButton button3, final MaterialButton button4, final MaterialButton button5, final MaterialButton button6, final MaterialButton button7, final MaterialButton button8, final MaterialButton button9, final MaterialButton buttonDelete) {
        this(null, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonDelete);
    }

    /**
     * Stores references only; no view is looked up or checked here.
     */
    private KeyboardBinding(final ElriLioKeyboard keyboard, final MaterialButton button0, final MaterialButton button1, final MaterialButton button2, final MaterialButton button3, final MaterialButton button4, final MaterialButton button5, final MaterialButton button6, final MaterialButton button7, final MaterialButton button8, final MaterialButton button9, final MaterialButton buttonDelete) {
        this.keyboard = keyboard;
        this.button0 = button0;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.button9 = button9;
        this.buttonDelete = buttonDelete;
    }
}
