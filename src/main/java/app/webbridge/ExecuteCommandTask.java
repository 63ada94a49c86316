/*
 * Captures a command, promise id and data string at construction and, when run, passes them
 * unchanged to the owning client's executeCommand, so that call can be deferred as a Runnable.
 */
package app.webbridge;

public final class ExecuteCommandTask implements Runnable {
	public final BridgeWebViewClient owner;
	public final String command;
	public final String promiseId;
	public final String data;

	public ExecuteCommandTask(BridgeWebViewClient owner, String command, String promiseId, String data) {
		this.owner = owner;
		this.command = command;
		this.promiseId = promiseId;
		this.data = data;
	}

	@Override
	public final void run() {
		owner.executeCommand(command, promiseId, data);
	}
}
