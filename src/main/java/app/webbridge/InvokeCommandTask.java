/*
 * When run, calls the owning client's two-string invoke with the stored command first and the
 * promise id second.
 */
package app.webbridge;

public final class InvokeCommandTask implements Runnable {
	public final BridgeWebViewClient owner;
	public final String command;
	public final String promiseId;

	public InvokeCommandTask(BridgeWebViewClient owner, String command, String promiseId) {
		this.owner = owner;
		this.command = command;
		this.promiseId = promiseId;
	}

	@Override
	public final void run() {
		owner.invoke(command, promiseId);
	}
}
