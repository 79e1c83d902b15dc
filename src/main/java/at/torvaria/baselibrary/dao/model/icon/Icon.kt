package at.torvaria.baselibrary.dao.model.icon

/** An icon as an SVG document. */
data class Icon(val id: Long, val svg: String)
