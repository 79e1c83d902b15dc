/*
 * Fills an Anko alert with two buttons: OK opens the system battery saver settings from the held
 * activity, Cancel just closes the dialog.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import org.jetbrains.anko.AlertBuilder

class BatterySaverAlert(private val activity: MainActivity) : (AlertBuilder<DialogInterface>) -> Unit
{
    override fun invoke(builder: AlertBuilder<DialogInterface>)
    {
        builder.positiveButton(android.R.string.ok, {
            activity.startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
        })
        builder.negativeButton(android.R.string.cancel) {}
    }
}
