/*
 * Returns the first supportedAppLanguage entry contained in the device locale's language, so array
 * order decides which entry wins; no match or an empty array yields DE.
 */
package at.torvaria.baselibrary.util

import java.util.Locale

class ContwiseLocaleUtil(val supportedAppLanguage: Array<String>) {
    object Lokale {
        const val DE = "de"
        const val EN = "en"
        const val IT = "it"
        const val DEFAULT_LANG = DE
    }

    fun getSupportedContwiseLanguage(): String {
        val deviceLokale = Locale.getDefault().language
        return supportedAppLanguage.firstOrNull { deviceLokale.contains(it) } ?: Lokale.DE
    }
}
