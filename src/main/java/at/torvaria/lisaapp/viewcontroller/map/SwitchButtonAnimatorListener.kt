/*
 * Animation listener that takes no action when an animation ends.
 */
package at.torvaria.lisaapp.viewcontroller.map

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * animation Listener
 */
internal class SwitchButtonAnimatorListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
    }
}
