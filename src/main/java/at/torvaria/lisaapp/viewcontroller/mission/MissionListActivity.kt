package at.torvaria.lisaapp.viewcontroller.mission

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.StringRes

import at.torvaria.lisaapp.R

import com.google.android.material.snackbar.Snackbar

/**
 * Builds a snackbar with a progress spinner but does not show it, so the caller must call show().
 */
fun View.progressSnackbar(@StringRes message : Int, duration : Int = Snackbar.LENGTH_LONG) = Snackbar.make(this,
                                                                                                           message,
                                                                                                           duration).apply {
    (this
            .view as ViewGroup)
            .run {
                // Index 0 puts the spinner before the snackbar's own content.
                addView(ProgressBar(this@progressSnackbar.context), 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                          FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT))
            }
}
