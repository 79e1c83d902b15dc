package at.torvaria.lisaapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

/**
 * Extension of the default ScrollingViewBehavior that keeps the content's bottom padding
 * in sync with the scroll offset of the AppBarLayout it depends on.
 */
class FixScrollingFooterBehavior : AppBarLayout.ScrollingViewBehavior {
    private var appBarLayout: AppBarLayout? = null

    constructor() {
        // default constructor
    }

    /**
     * Lets the behavior be set from a layout XML attribute.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (appBarLayout == null) {
            // Only the first dependency is kept, and it must be an AppBarLayout or the cast
            // throws.
            appBarLayout = dependency as AppBarLayout
        }

        val shouldApply = super.onDependentViewChanged(parent, child, dependency)
        val paddingBottom = calculateBottomPadding(this.appBarLayout!!)
        val shouldFixPosition = paddingBottom != child.paddingBottom

        if (shouldFixPosition) {
            child.setPadding(child.paddingLeft, child.paddingTop, child.paddingRight, paddingBottom)
            child.requestLayout()
        }

        // True when the padding changed, so the parent treats the child as moved.
        return shouldFixPosition || shouldApply
    }


    /**
     * Example: totalScrollRange 200 and top -50 give 150; fully collapsed (top -200) gives 0.
     */
    private fun calculateBottomPadding(dependency: AppBarLayout): Int {
        val range = dependency.totalScrollRange
        val y = dependency.top
        // y is negative between [0, -range].
        // range + y lies between [range, 0].
        return range + y
    }
}
