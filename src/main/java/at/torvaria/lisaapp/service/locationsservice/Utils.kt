/*
 * Builds the text lines for the location service's notification.
 */
package at.torvaria.lisaapp.service.locationsservice

import android.content.Context
import android.location.Location

import at.torvaria.lisaapp.R

import java.text.DateFormat
import java.util.Date

/**
 * The texts of the service's notification.
 */
object Utils {

    /**
     * Null gives "?". Otherwise both coordinates get five decimals, so 47.2090123 becomes
     * "47.20901". String.format uses the default locale, so the decimal separator may be a comma.
     */
    fun getLocationText(location: Location?): String {
        return if (location == null) "?" else String.format("%.5f, %.5f", location.latitude, location.longitude)
    }

    /**
     * Puts the current time, in the default date-time style, into the locationUpdated string
     * resource.
     */
    fun getLocationTitle(context: Context): String {
        return context.getString(R.string.locationUpdated, DateFormat.getDateTimeInstance().format(Date()))
    }
}
