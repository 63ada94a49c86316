/*
 * Supplies a preferences name; DefaultComponentConfig returns a fixed one.
 */
package app.error

interface PrefsNamed { val prefsName: String }
