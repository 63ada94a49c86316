/*
 * Immutable holder of file data as a string, with its name and type.
 */
package app.auth.model

class EncryptedFile(
    val data: String,
    val fileName: String,
    val fileType: String,
)
