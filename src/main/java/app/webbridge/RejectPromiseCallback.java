/*
 * Shared instance that writes each received string at debug level, prefixed with "id:", under the
 * RejectPromise tag.
 */
package app.webbridge;

import android.util.Log;
import android.webkit.ValueCallback;

public final class RejectPromiseCallback implements ValueCallback {
	public static final RejectPromiseCallback instance = new RejectPromiseCallback();

	@Override
	public final void onReceiveValue(Object o) {
		String id = (String) o;
		Log.d("RejectPromise", "id:" + id);
	}
}
