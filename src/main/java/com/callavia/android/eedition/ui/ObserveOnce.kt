/*
 * Takes one LiveData value, then drops the observer.
 */
package com.callavia.android.eedition.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** Observes until the first value arrives, then stops. */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            // The observer is removed before the callback runs, so a value set inside the callback
            // is not seen.
            removeObserver(this)
            observer(value)
        }
    })
}
