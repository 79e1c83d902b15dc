package at.torvaria.baselibrary.dao.model

import at.torvaria.baselibrary.view.adapter.MetadataAdapter

class ObjectType {

    /**
     * A metadata field of a resource: its value is found under exportName, shown with the label name and rendered
     * as renderType (see MetadataAdapter.AppearanceType).
     */
    data class Metadata(val exportName: String, val name: String, val renderType: String?, val visible: Boolean = true) {
        val renderTypeDescription: MetadataAdapter.AppearanceType?
            get() = renderType?.let { MetadataAdapter.AppearanceType.valueOfByKey(it) }
    }
}

/** The visible metadata that have a render type the adapter can show. */
fun getAllRealizableAndVisibleMetadata(metadatas: List<ObjectType.Metadata>): List<ObjectType.Metadata> =
    metadatas.filter { it.visible && it.renderTypeDescription != null }
