/*
 * Shared instance that casts each received value to String and does nothing else with it.
 */
package app.webbridge;

import android.webkit.ValueCallback;

public final class NoOpCallback implements ValueCallback {
	public static final NoOpCallback instance = new NoOpCallback();

	@Override
	public final void onReceiveValue(Object o) {
		String s = (String) o;
	}
}
