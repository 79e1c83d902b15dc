@file:JvmName("MissionListViewModelKt")

package at.torvaria.lisaapp.viewcontroller.mission

/**
 * Returns the list of mapped elements replacing every element for which [block] is `true`
 * with the given [newValue].
 */
fun <T> List<T>.replace(newValue: T, block: (T) -> Boolean): List<T> {
    // Replaces every match, not only the first; order and size stay unchanged.
    return mapTo(ArrayList<T>(if(this is Collection<*>) size else 10)) {
        if (block(it)) newValue else it
    }
}
