package at.torvaria.baselibrary.dao.model.resource

/**
 * A resource with its metadata values by export name, and its description or teaser (HTML).
 */
data class Resource(val metadata: Map<String, Any?>? = null, val description: String? = null, val teaser: String? = null)
