/*
 * Mutable username and password pair; saveCredentials writes it and getCredentials rebuilds it.
 */
package app.auth.model

class Credentials(
    var username: String,
    var password: String,
)
