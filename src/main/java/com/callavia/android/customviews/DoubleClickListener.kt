/*
 * Turns a pair of quick clicks on a view into one double-click callback.
 */
package com.callavia.android.customviews

import android.os.SystemClock
import android.view.View

/** Calls [onDoubleClick] when a second click follows the first within 300 ms. */
abstract class DoubleClickListener : View.OnClickListener {
    /**
     * Starting at -DELAY keeps the first click from counting, since now - (-300) is at least 300.
     */
    private var lastClick = -DELAY

    override fun onClick(v: View) {
        val now = SystemClock.uptimeMillis()
        if (now - lastClick < DELAY) {
            lastClick = -DELAY
            onDoubleClick()
        } else {
            lastClick = now
        }
    }

    abstract fun onDoubleClick()

    private companion object {
        const val DELAY = 300L
    }
}
