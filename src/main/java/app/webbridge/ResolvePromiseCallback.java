/*
 * Shared instance that writes each received string at debug level as "id:" followed by the value,
 * under the ResolvePromise tag.
 */
package app.webbridge;

import android.util.Log;
import android.webkit.ValueCallback;

public final class ResolvePromiseCallback implements ValueCallback {
	public static final ResolvePromiseCallback instance = new ResolvePromiseCallback();

	@Override
	public final void onReceiveValue(Object o) {
		String id = (String) o;
		Log.d("ResolvePromise", "id:" + id);
	}
}
