/*
 * Gives a default for every ComponentConfig property: disabled, no providers, debug off, and fixed
 * preference and database names. The class is open, so a subclass can override single properties.
 */
package app.error

import app.auth.model.ServerConfig
import app.util.ui.LogExceptionHandler
import com.elrilio.android.sdk.PasswordManagerComponent

open class DefaultComponentConfig: ComponentConfig {
    override val isEnabled: Boolean
        get() = false

    override val prefsName: String
        get() = "cryptor_prefs"

    override val providers: Array<Pair<String, ServerConfig>>?
        get() = null

    override val version: String
        get() = "1.0.0"

    /**
     * Because this is a getter, each read creates a new LogExceptionHandler.
     */
    override val errorReporter: ErrorReporter
        get() = LogExceptionHandler()

    override val databaseName: String
        get() = "autofill-cache.db"

    override val isDebugMode: Boolean
        get() = false

    override val componentClass: Class<*>
        get() = PasswordManagerComponent::class.java
}
