/*
 * Mutable data holder for a station; only id is required, and every other field defaults to null.
 */
package at.torvaria.lisaapp.dao.model

data class LisaStation(
    var id: Long,
    var foreignId: Long? = null,
    var name: String? = null,
    var city: String? = null,
    var district: String? = null,
    var intranetId: Long? = null
)
