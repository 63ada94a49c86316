/*
 * Exposes a coroutine Job as a Guava ListenableFuture by delegating every future call to a
 * SettableFuture. Job completion flows into the future through CancelPropagationListener,
 * registered during construction; this code wires only that direction.
 */
package app.future

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

@OptIn(InternalCoroutinesApi::class)
class JobFuture<R : Any?>(
    val job: Job,
    val underlying: SettableFuture<R> = SettableFuture.create()
) : ListenableFuture<R> by underlying {

    init {
        // With invokeImmediately, an already finished job runs the handler right here.
        // onCancelling = false waits for final completion rather than the start of cancellation.
        job.invokeOnCompletion(
            onCancelling = false,
            invokeImmediately = true,
            handler = CancelPropagationListener(this)
        )
    }
}
