/*
 * When run, calls the owning bridge's resolvePromise with the stored promise id, true as the flag,
 * and the stored result; RejectPromiseTask differs only in passing false.
 */
package app.webbridge;

public final class ResolvePromiseTask implements Runnable {
	public final PromiseBridge owner;
	public final String promiseId;
	public final String result;

	public ResolvePromiseTask(PromiseBridge owner, String promiseId, String result) {
		this.owner = owner;
		this.promiseId = promiseId;
		this.result = result;
	}

	@Override
	public final void run() {
		owner.resolvePromise(promiseId, true, result);
	}
}
