/*
 * Lets a LifecycleOwner observe LiveData with a plain lambda. The owner is passed as the
 * lifecycle, so values arrive only while it is active, and observation ends when it is destroyed.
 */
package at.torvaria.baselibrary.extenstion

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LifecycleOwner.observe(liveData: LiveData<T>, observer: (T?) -> Unit) {
    liveData.observe(this, Observer { observer(it) })
}

/** Like observe, but null values are skipped. */
fun <T> LifecycleOwner.observeIfNotNull(liveData: LiveData<T>, observer: (T) -> Unit) {
    liveData.observe(this, Observer { it?.let(observer) })
}
