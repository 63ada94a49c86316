/*
 * Merges the database, preferences and settings contracts, and adds an enabled flag and a
 * component class.
 */
package app.error

interface ComponentConfig : DatabaseOptions, PrefsNamed, ComponentSettings {

    val isEnabled: Boolean

    val componentClass: Class<*>
}
