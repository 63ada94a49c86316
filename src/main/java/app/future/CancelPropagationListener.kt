/*
 * Adapts a coroutine Job's final outcome onto a JobFuture's SettableFuture: normal completion,
 * cancellation, or failure each map to a different future operation.
 */
package app.future

import java.util.concurrent.CancellationException

class CancelPropagationListener(private val future: JobFuture<*>) : (Throwable?) -> Unit {

    override fun invoke(result: Throwable?) {
        // A null throwable means the job completed normally, so the future's value must already
        // have been set before that; otherwise require throws IllegalArgumentException.
        if (result == null) {
            require(future.underlying.isDone)
        } else if (result is CancellationException) {
            future.underlying.cancel(true)
        } else {
            // Unwraps one level, so a failure of RuntimeException(IOException) completes the
            // future with the IOException.
            future.underlying.setException(result.cause ?: result)
        }
    }
}
