/*
 * Shared instance that casts each received value to String and then discards it, without logging
 * or forwarding.
 */
package app.webbridge;

import android.webkit.ValueCallback;

public final class SilentCallback implements ValueCallback {
	public static final SilentCallback instance = new SilentCallback();

	@Override
	public final void onReceiveValue(Object o) {
		String s = (String) o;
	}
}
