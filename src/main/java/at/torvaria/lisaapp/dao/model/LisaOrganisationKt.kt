/*
 * Lookup helper over organisation lists, which Java code calls under the class name set here.
 */
@file:JvmName("LisaOrganisationKt")

package at.torvaria.lisaapp.dao.model

/**
 * Returns the first match by id, or null for an empty list or no match.
 */
fun List<LisaOrganisation>.getById(id: Long): LisaOrganisation? {
    return this.firstOrNull { it.id == id }
}
