/*
 * Handles a backspace click by dropping the last character of the keyboard's value, then passing
 * the shorter value to its change listener if one is set.
 */
package app.keyboard.listeners;

import android.view.View;

import com.elrilio.android.sdk.ui.components.ElriLioKeyboard;

import kotlin.jvm.functions.Function1;

public final class BackspaceClickListener implements View.OnClickListener {
	public final ElriLioKeyboard keyboard;

	public BackspaceClickListener(ElriLioKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v) {
		ElriLioKeyboard this_ = keyboard;
		// An empty value stays as it is, and the listener is not called.
		if (this_.value.length() > 0) {
			String pin = this_.value;
			String dropLast = pin.substring(0, pin.length() - 1);
			String newValue = dropLast;
			// The value is stored before the listener runs, so a listener reading the keyboard
			// sees the new text.
			this_.value = newValue;
			Function1 listener = this_.onChangeListener;
			if (listener != null) {
				listener.invoke(newValue);
			}
		}
	}
}
