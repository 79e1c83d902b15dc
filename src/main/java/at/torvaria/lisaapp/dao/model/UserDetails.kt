/*
 * Holds the user's full name.
 */
package at.torvaria.lisaapp.dao.model

data class UserDetails(
    var fullName: String
)
