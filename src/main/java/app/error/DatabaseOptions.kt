/*
 * Supplies the file name that AppDatabaseHolder passes to Room.
 */
package app.error

interface DatabaseOptions { val databaseName: String }
