/*
 * Contract for passing exceptions and plain messages to whatever sink an implementation chooses.
 */
package app.error

interface ErrorReporter {
    fun reportException(exception: Exception)
    fun captureMessage(string: String)
}
