/*
 * Runs a paged walkthrough: a ViewPager shows one page per configuration from getConfigs, and a
 * row of dots marks the current page. Subclasses supply the views, the configurations and the
 * onBindView, onUpdate and onFinish hooks. Page changes go through update, which redraws the dots
 * and then notifies the subclass. Moving past the last page calls onFinish instead.
 */
package at.torvaria.lisaapp.viewcontroller.walkthrough

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import at.torvaria.lisaapp.R
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity

abstract class BaseWalktroughActivity : KodeinAppCompatActivity() {

    /**
     * Subclasses must assign all three before calling super.onCreate, because onCreate uses them
     * at once and an unset lateinit throws.
     */
    lateinit var nextButton: Button
    lateinit var viewPaper: ViewPager
    lateinit var dotsLinearLayout: LinearLayoutCompat


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewPaper.adapter = ViewPagerAdapter()
        // Only onPageSelected acts, so swipes and programmatic page changes both keep the dots and
        // onUpdate in step.
        viewPaper.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {}
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            override fun onPageSelected(position: Int) {
                update(position)
            }
        })

        viewPaper.setOnClickListener { _ ->

            val nextPosition = viewPaper.currentItem + 1;
            // With three configurations, from page 2 nextPosition is 3, which is not below 3, so
            // onFinish runs.
            if (nextPosition < getConfigs().size) {
                viewPaper.currentItem = nextPosition
            } else {
                onFinish()
            }

        }

        nextButton.setOnClickListener { view: View ->
            val nextPosition = viewPaper.currentItem + 1;

            if (nextPosition < getConfigs().size) {
                viewPaper.currentItem = nextPosition
            } else {
                onFinish()
            }
        }


        // The first page's dots and onUpdate are set up here directly rather than through the
        // listener.
        update(0)
        addBottomDots(0)
    }

    abstract fun onFinish()

    fun swipe() {
        val nextPosition = viewPaper.currentItem + 1;
        if (nextPosition < getConfigs().size) {
            viewPaper.currentItem = nextPosition
        } else {
            onFinish()
        }
    }

    private fun update(position: Int) {
        addBottomDots(position)
        onUpdate(position)
    }

    abstract fun onUpdate(position: Int)

    /**
     * Rebuilds every dot on each call: one faded TextView per configuration, then the dot at
     * currentPage is recolored. With 4 pages and currentPage 2, the third dot is highlighted. The
     * isEmpty check covers only zero pages.
     */
    private fun addBottomDots(currentPage: Int) {
        dotsLinearLayout.removeAllViews()

        val dotsArr = Array<TextView>(getConfigs().size) { TextView(this@BaseWalktroughActivity) }

        dotsArr.forEach {
            it.setText(Html.fromHtml(""+"&#8226;"));
            it.textSize = 35f
            it.setTextColor(this@BaseWalktroughActivity.resources.getColor(R.color.backgroundColorTransparent))
            dotsLinearLayout.addView(it)
        }



        if(!dotsArr.isEmpty()) dotsArr[currentPage].setTextColor(this@BaseWalktroughActivity.resources.getColor(R.color.backgroundColor))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The pager, the buttons and the dots all read this, and its size is the page count.
     */
    abstract fun getConfigs(): List<BasicConfiguration>

    abstract fun onBindView(view: View, position: Int)


    interface BasicConfiguration {
        var layout: Int
        var background: Int?
    }


    /**
     * Each page's view is its own key: instantiateItem inflates, attaches, binds and returns it,
     * so isViewFromObject compares identity and destroyItem removes that view.
     */
    inner class ViewPagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val configuration = getConfigs()[position]
            val layout = getConfigs()[position].layout
            val view = layoutInflater.inflate(layout, container, false)
            container.addView(view)
            onBindView(view, position)

            return view
        }

        override fun getCount(): Int {
            return getConfigs().size
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }


}
