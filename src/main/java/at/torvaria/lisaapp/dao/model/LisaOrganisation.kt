/*
 * Mutable data holder for an organisation with its stations and icons; only id is required, lists
 * default to empty and other fields to null.
 */
package at.torvaria.lisaapp.dao.model

data class LisaOrganisation(
    var id: Long,
    var name: String? = null,
    var description: String? = null,
    var prefix: String? = null,
    var stations: List<LisaStation> = emptyList(),
    var iconPath: String? = null,
    var icons: List<LisaIcon> = emptyList()
)
