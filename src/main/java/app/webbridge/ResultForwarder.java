/*
 * Adapts a function to a value callback by casting each received value to String and handing it to
 * the function, or dropping it when the function is null.
 */
package app.webbridge;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

public final class ResultForwarder implements ValueCallback {
	public final Function1 callback;

	public ResultForwarder(Function1 callback) {
		this.callback = callback;
	}

	@Override
	public final void onReceiveValue(Object o) {
		if (callback != null) {
			callback.invoke((String) o);
		}
	}
}
