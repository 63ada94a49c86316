/*
 * Runtime settings: optional named server configs, a version string, a debug flag and an error
 * reporter.
 */
package app.error

import app.auth.model.ServerConfig

interface ComponentSettings {

    val providers: Array<Pair<String, ServerConfig>>?

    val version: String

    val isDebugMode: Boolean

    val errorReporter: ErrorReporter
}
