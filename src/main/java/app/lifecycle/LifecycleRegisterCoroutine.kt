/*
 * Attaches an internal androidx lifecycle coroutine scope to its lifecycle, or cancels the given
 * scope when the lifecycle has already ended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class LifecycleRegisterCoroutine(val lifecycle: LifecycleCoroutineScopeImpl) {

    fun register(scope: CoroutineScope) {
        // DESTROYED is the only state ordered below INITIALIZED, so this branch covers every live
        // lifecycle.
        if (lifecycle.lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
            lifecycle.lifecycle.addObserver(lifecycle)
        } else {
            scope.coroutineContext.cancel()
        }
    }
}
