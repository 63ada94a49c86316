/*
 * Application-level component config for the debug overlay flag, version, error reporter and
 * target activity class.
 */
package app.review

import android.content.Context
import androidx.preference.PreferenceManager
import app.error.DefaultComponentConfig
import app.error.ErrorReporter
import com.elrilio.android.MainActivity

open class AppConfig(private val context: Context) : DefaultComponentConfig() {

    /**
     * Read once when the object is constructed; the getters below reuse it.
     */
    private val versionName: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    override val isEnabled: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("shouldDisplayDebugOverlay", false)

    override val version: String
        get() = versionName

    override val errorReporter: ErrorReporter
        get() = SentryErrorReporter

    override val componentClass: Class<*>
        get() = MainActivity::class.java
}
