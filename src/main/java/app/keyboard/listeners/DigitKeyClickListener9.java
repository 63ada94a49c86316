package app.keyboard.listeners;

import android.view.View;

import app.shared.KeyboardActions;

import com.elrilio.android.sdk.ui.components.ElriLioKeyboard;

/**
 * Forwards digit 9 to KeyboardActions.pressDigit for this keyboard, with the string argument
 * unchanged.
 */
public final class DigitKeyClickListener9 implements View.OnClickListener {
	public final ElriLioKeyboard keyboard;

	public DigitKeyClickListener9(ElriLioKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		KeyboardActions.pressDigit(keyboard, "this$0", 9);
	}
}
