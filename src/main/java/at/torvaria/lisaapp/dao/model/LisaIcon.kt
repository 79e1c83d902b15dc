/*
 * Pairs an icon identifier with its icon string value.
 */
package at.torvaria.lisaapp.dao.model

data class LisaIcon(
    var id: String,
    var icon: String
)
