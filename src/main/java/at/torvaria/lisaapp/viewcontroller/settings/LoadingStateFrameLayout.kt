/*
 * Wraps a FrameLayout with three centred child views (an error button, an info button and a
 * progress bar) and shows at most one of them according to a StateMode. Each constructor builds
 * the children before calling initialize, which hides them all through the IDLE state and then
 * adds them to the layout. Callers change what is shown with switchStateMode, which notifies the
 * optional stateListener first and then sets the visibilities.
 */
package at.torvaria.lisaapp.viewcontroller.settings

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.RequiresApi

import at.torvaria.baselibrary.extenstion.getComaptDrawable
import at.torvaria.lisaapp.R

class LoadingStateFrameLayout : FrameLayout {

    /**
     * IDLE hides every child, and each other mode makes exactly one child visible.
     */
    enum class StateMode{ERROR, LOADING, INFO, IDLE}

    interface OnStateListener {
        fun onStateError()

        fun onStateIdle()

        fun onStateLoading()
    }

    var errorImageButton: Button
    var infoImageButton: Button
    var progressBar: ProgressBar
    /**
     * Optional, and when it is null switchStateMode only updates visibilities.
     */
    var stateListener : OnStateListener? = null

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // The layout's style arguments are passed on to each child as well, so the same attributes
        // and styles apply to them.
        errorImageButton = Button(context, attrs, defStyleAttr, defStyleRes)
        infoImageButton = Button(context, attrs, defStyleAttr, defStyleRes)
        progressBar = ProgressBar(context, attrs, defStyleAttr, defStyleRes)
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // In this path the children get only the attribute set, not defStyleAttr.
        errorImageButton = Button(context, attrs)
        infoImageButton = Button(context, attrs)
        progressBar = ProgressBar(context, attrs)
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    private fun initialize(){
        // Runs while stateListener is still null, so no callback fires during construction and the
        // children start hidden before they are added.
        switchStateMode(StateMode.IDLE)

        // Puts the icon above the button text, and the transparent background leaves only the icon
        // and text showing.
        errorImageButton.setCompoundDrawablesWithIntrinsicBounds(null, context.getComaptDrawable(R.drawable.ic_baseline_error_outline_24px), null, null)
        errorImageButton.setBackgroundColor(Color.TRANSPARENT)

        infoImageButton.setCompoundDrawablesWithIntrinsicBounds(null, context.getComaptDrawable(R.drawable.ic_baseline_error_outline_24px), null, null)
        infoImageButton.setBackgroundColor(Color.TRANSPARENT)

        // All three children are stacked at the centre, with later-added views drawn on top,
        // though switchStateMode keeps at most one visible.
        addView(errorImageButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(infoImageButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun switchStateMode(mode: StateMode){
        when(mode){
            StateMode.IDLE -> {
                stateListener?.onStateIdle()

                errorImageButton.visibility= View.GONE
                infoImageButton.visibility= View.GONE

                progressBar.visibility=View.GONE
            }
            StateMode.ERROR -> {
                stateListener?.onStateError()

                errorImageButton.visibility= View.VISIBLE
                infoImageButton.visibility= View.GONE

                progressBar.visibility=View.GONE
            }
            StateMode.LOADING -> {
                stateListener?.onStateLoading()

                errorImageButton.visibility= View.GONE
                infoImageButton.visibility= View.GONE

                progressBar.visibility=View.VISIBLE
            }
            StateMode.INFO -> {
                stateListener?.onStateLoading()

                errorImageButton.visibility= View.GONE
                infoImageButton.visibility= View.VISIBLE

                progressBar.visibility=View.GONE
            }
        }

    }

}
