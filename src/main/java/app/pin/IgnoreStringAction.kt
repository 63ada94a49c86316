/*
 * A callback that discards its string, used for page-load events.
 */
package app.pin

object IgnoreStringAction : (String) -> Unit {
    override fun invoke(url: String) {}
}
