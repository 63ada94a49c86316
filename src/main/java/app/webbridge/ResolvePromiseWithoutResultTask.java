/*
 * When run, calls the owning client's invoke with the stored promise id and a null second
 * argument, so no result string is passed.
 */
package app.webbridge;

public final class ResolvePromiseWithoutResultTask implements Runnable {
	public final BridgeWebViewClient owner;
	public final String promiseId;

	public ResolvePromiseWithoutResultTask(BridgeWebViewClient owner, String promiseId) {
		this.owner = owner;
		this.promiseId = promiseId;
	}

	@Override
	public final void run() {
		owner.invoke(promiseId, null);
	}
}
