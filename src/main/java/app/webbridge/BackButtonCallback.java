/*
 * Receives a string value and writes it to the debug log under the BackButton tag, through one
 * shared static instance.
 */
package app.webbridge;

import android.util.Log;
import android.webkit.ValueCallback;

public final class BackButtonCallback implements ValueCallback {
	public static final BackButtonCallback instance = new BackButtonCallback();

	@Override
	public final void onReceiveValue(Object o) {
		String s = (String) o;
		Log.d("BackButton", "callWhenNativeBackButton:" + s);
	}
}
