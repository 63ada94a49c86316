/*
 * When run, calls the owning client's invoke with the stored promise id first and the result
 * second.
 */
package app.webbridge;

public final class InvokeResultTask implements Runnable {
	public final BridgeWebViewClient owner;
	public final String promiseId;
	public final String result;

	public InvokeResultTask(BridgeWebViewClient owner, String promiseId, String result) {
		this.owner = owner;
		this.promiseId = promiseId;
		this.result = result;
	}

	@Override
	public final void run() {
		owner.invoke(promiseId, result);
	}
}
