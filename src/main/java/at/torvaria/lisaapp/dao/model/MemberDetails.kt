package at.torvaria.lisaapp.dao.model

/**
 * <b>File:</b> at.torvaria.lisaapp.dao.model.MemberDetails<br>
 */
data class MemberDetails(
    var id: Long,
    var firstName: String? = null,
    var lastName: String? = null,
    var gender: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var qualifikations: String? = null,
    var stationId: Long,
    var organisationId: Long,
    var station: LisaStation? = null)
