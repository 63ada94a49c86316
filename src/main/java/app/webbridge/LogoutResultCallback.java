/*
 * Shared instance that writes each received string to the debug log under the LogoutResult tag.
 */
package app.webbridge;

import android.util.Log;
import android.webkit.ValueCallback;

public final class LogoutResultCallback implements ValueCallback {
	public static final LogoutResultCallback instance = new LogoutResultCallback();

	@Override
	public final void onReceiveValue(Object o) {
		String it = (String) o;
		Log.d("LogoutResult", it);
	}
}
