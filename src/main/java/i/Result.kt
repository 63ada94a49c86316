/*
 * Holds either a plain value or a Failure wrapping a throwable in one inline field.
 * exceptionOrNull returns the throwable only when the field holds a Failure.
 */
package i

import java.io.Serializable

@JvmInline
value class Result<out T> internal constructor(
    internal val value: Any?
) : Serializable {

    public fun exceptionOrNull(): Throwable? =
        when (value) {
            is Result.Failure -> value.exception
            else -> null
        }

    /**
     * Two failures are equal when their exceptions are equal.
     */
    internal class Failure(
        val exception: Throwable
    ) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
