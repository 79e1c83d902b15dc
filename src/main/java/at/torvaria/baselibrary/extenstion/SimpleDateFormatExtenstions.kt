package at.torvaria.baselibrary.extenstion

import java.text.SimpleDateFormat
import java.util.Date

/** A null date gives null. */
fun SimpleDateFormat.formatOrNull(date: Date?): String? {
    return date?.let { format(it) }
}
