/*
 * Holds the username and password sent as an authentication request body.
 */
package at.torvaria.lisaapp.dao.model

data class AuthenticateRequestBody(
    val username: String,
    val password: String
)
