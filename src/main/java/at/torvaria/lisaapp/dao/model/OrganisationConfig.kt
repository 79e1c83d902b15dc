package at.torvaria.lisaapp.dao.model

import at.torvaria.baselibrary.dao.model.map.Position

/**
 * <b>File:</b> at.torvaria.lisaapp.dao.model.OrganisationConfig<br>
 */
data class OrganisationConfig(
    var mapCenter: Position,
    var zoom: Float)
