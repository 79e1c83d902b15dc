package at.torvaria.baselibrary.dao.model.icon

/** The marker an icon is drawn on when no colour or shape is asked for. */
data class SvgIconConfig(val defaultMarkerColor: String = "#C62828", val defaultMarkerShape: String = "circle")
