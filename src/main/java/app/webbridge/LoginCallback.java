/*
 * Shared instance that writes a fixed verbose LOGIN message for any string it receives.
 */
package app.webbridge;

import android.util.Log;
import android.webkit.ValueCallback;

public final class LoginCallback implements ValueCallback {
	public static final LoginCallback instance = new LoginCallback();

	@Override
	public final void onReceiveValue(Object o) {
		String s = (String) o;
		Log.v("LOGIN", "LOGGED_IN");
	}
}
