/*
 * Small shared helpers for the autofill side: a main-thread coroutine scope, JavaScript string
 * escaping, a package exclusion check, comma-separated id lists and a toast.
 */
package app.autofill

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONObject
import passwatch.co.R

object AppUtils {
    /**
     * Apps whose forms are never offered autofill: the system's own screens.
     */
    private val excludedPackages = setOf("android", "com.android.systemui", "com.android.settings")

    /**
     * The app-wide scope on the main thread; a failing child does not cancel the others.
     */
    @JvmStatic
    val scope: CoroutineScope = createScope()

    /**
     * Each call gives a new, independent scope; scope above holds the one made when the object is
     * first used.
     */
    fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Escapes a value for use inside a double-quoted JavaScript string, e.g. a"b becomes a\"b.
     */
    fun escape(value: String): String = JSONObject.quote(value).let { it.substring(1, it.length - 1) }

    /**
     * Only exact names match, so a package such as com.android.settings.x is not excluded.
     */
    fun isExcludedPackage(packageName: String): Boolean = packageName in excludedPackages

    /**
     * Reads a comma-separated id list such as "3,-7"; an empty string gives an empty list.
     */
    fun parseIds(ids: String): MutableList<Int> =
        ids.split(",").filter { it.isNotBlank() }.mapTo(ArrayList()) { it.trim().toInt() }

    /**
     * The reverse of parseIds: [3, -7] gives "3,-7", and an empty list gives "".
     */
    fun joinIds(ids: List<Int>): String = ids.joinToString(",")

    /**
     * Tells the user that fingerprint unlock was turned off.
     */
    fun notifyBiometryDisabled(context: Context) {
        Toast.makeText(context, R.string.BIOMETRY_DISABLED, Toast.LENGTH_LONG).show()
    }
}
