/*
 * Activity shortcuts that hand app launching and keyboard hiding to the matching Context helpers.
 */
package at.torvaria.baselibrary.extenstion

import android.app.Activity
import android.view.View

fun Activity.launchApp(packageName: String) : Boolean {
    return applicationContext.launchApp(packageName)
}

fun Activity.hideKeyboard() {
    val view = this.currentFocus ?: View(this)
    this.hideKeyboard(view)
}
