/*
 * Holds the single jwt string read from a response.
 */
package at.torvaria.lisaapp.dao.model

data class JWTResponse(
    val jwt: String
)
