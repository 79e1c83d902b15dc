/*
 * Display date patterns; each call makes a new SimpleDateFormat in the device's default locale.
 */
package at.torvaria.baselibrary.dao.util

import java.text.SimpleDateFormat
import java.util.Locale

enum class DateFormat(private val pattern: String) {
    LONG("dd.MM.yyyy HH:mm"),
    SMALL("dd.MM.yyyy");

    fun asSimpleDateFormat() = SimpleDateFormat(pattern, Locale.getDefault())
}
