/*
 * Holds the keyboard given to the constructor and turns each click into one appendDigit call on
 * it.
 */
package app.keyboard.listeners;

import android.view.View;

import com.elrilio.android.sdk.ui.components.ElriLioKeyboard;

/**
 * Appends digit 1 to this keyboard's value.
 */
public final class DigitKeyClickListener1 implements View.OnClickListener {
	public final ElriLioKeyboard keyboard;

	public DigitKeyClickListener1(ElriLioKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		// The clicked view is not read.
		keyboard.appendDigit(1);
	}
}
