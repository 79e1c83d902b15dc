/*
 * Context helpers for loading tinted drawables and colors, drawing a drawable into a bitmap,
 * hiding the soft keyboard and starting another installed app. Each function stands alone and
 * keeps no state between calls.
 */
package at.torvaria.baselibrary.extenstion

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Context.getComaptDrawable(drawableId: Int, tint: Int? = null): Drawable {
    // The !! throws when the id cannot be resolved to a drawable.
    var drawable = AppCompatResources.getDrawable(this, drawableId)!!
    // Below Lollipop the drawable is wrapped so DrawableCompat tinting takes effect on it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        drawable = DrawableCompat.wrap(drawable).mutate()
    }

    if (tint != null) {
        // Mutated first, so the tint stays off the state other users of the resource share.
        drawable = drawable.mutate()
        DrawableCompat.setTint(drawable, tint)
    }
    return drawable
}

fun Context.getCompatColor(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

fun Context.getCompatBitmap(drawable: Drawable, width: Int = -1, height: Int = -1): Bitmap {
    // A value of -1 means the drawable's intrinsic size, so width 48 and height -1 on a 24x32
    // drawable give a 48x32 bitmap, with the drawable stretched to fill it.
    val _width = if (width == -1) drawable.intrinsicWidth else width
    val _height = if (height == -1) drawable.intrinsicHeight else height
    val bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

@SuppressLint("ServiceCast")
fun Context.hideKeyboard(view: View) {
    val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.launchApp(packageName: String) : Boolean {
    var pManager = this.packageManager

    // This returns false when the package has no launch intent, for example when it is not
    // installed or has no launcher activity. Otherwise it starts the app from the application
    // context.
    var intent = pManager.getLaunchIntentForPackage ( packageName );
            intent?.addCategory (Intent.CATEGORY_LAUNCHER);

    if (intent != null) {
        applicationContext.startActivity(intent);
        return true;
    }

    return false;
}
