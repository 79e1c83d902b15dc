/*
 * Groups a jwt string with a UserDetails object.
 */
package at.torvaria.lisaapp.dao.model

data class LisaJWT(
    var jwt: String,
    var UserDetails: UserDetails
)
