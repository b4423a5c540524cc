/*
 * Small view helpers: finding the activity a view is shown in, hiding the soft keyboard and
 * spinning an image while something loads.
 */
package com.callavia.android.utilities

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

/** The activity this view is shown in. */
fun View.activity(): AppCompatActivity = findActivity(context)!!

fun hideKeyboard(activity: Activity) {
    // Uses the decor view's token, so the keyboard hides whichever view in the window has focus.
    activity.getSystemService(InputMethodManager::class.java)
        ?.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
}

/** Spins the image while something loads (cleared with clearAnimation()). */
fun ImageView.setProgressAnimation() {
    // Pivots at half the width and half the height, so the image turns about its own centre.
    startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f).apply {
        // One full turn per second, repeated at a constant speed until clearAnimation.
        duration = 1000
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    })
}
