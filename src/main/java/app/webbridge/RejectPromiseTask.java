/*
 * When run, calls the owning bridge's resolvePromise with the stored promise id and result,
 * passing false where ResolvePromiseTask passes true.
 */
package app.webbridge;

public final class RejectPromiseTask implements Runnable {
	public final PromiseBridge owner;
	public final String promiseId;
	public final String result;

	public RejectPromiseTask(PromiseBridge owner, String promiseId, String result) {
		this.owner = owner;
		this.promiseId = promiseId;
		this.result = result;
	}

	@Override
	public final void run() {
		owner.resolvePromise(promiseId, false, result);
	}
}
