/*
 * Deferred call to the owning client's executeCommand with the stored command and promise id,
 * where the data argument is always null.
 */
package app.webbridge;

public final class ExecuteCommandWithoutDataTask implements Runnable {
	public final BridgeWebViewClient owner;
	public final String command;
	public final String promiseId;

	public ExecuteCommandWithoutDataTask(BridgeWebViewClient owner, String command, String promiseId) {
		this.owner = owner;
		this.command = command;
		this.promiseId = promiseId;
	}

	@Override
	public final void run() {
		owner.executeCommand(command, promiseId, null);
	}
}
