/*
 * A serializable two-value data class whose string form is (first, second).
 */
package i

import java.io.Serializable

data class Pair<out A, out B>(public val first: A, public val second: B) : Serializable {


    public override fun toString(): kotlin.String = "($first, $second)"
}
