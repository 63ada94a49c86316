/*
 * An abstract CoroutineScope type that adds no members.
 */
package app.lifecycle

import kotlinx.coroutines.CoroutineScope

public abstract class LifecycleScope : CoroutineScope
