@file:JvmName("MapboxDictionaryKt")

package at.torvaria.lisaapp.view.map.util

import java.util.Collections

// Reorders the map's entries in place according to the comparator.
fun <K, V> LinkedHashMap<K, V>.sortedWith(comparator: Comparator<MutableMap.MutableEntry<K, V>>) {

    // Copied first because entries is a live view that clear() would empty.
    val entriesSorted = this.entries.toMutableList()
    Collections.sort(entriesSorted, comparator)
    clear()
    entriesSorted.forEach { entry -> put(entry.key, entry.value) }

}
