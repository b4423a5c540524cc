/*
 * Stand-in for sign-in and subscription: the user is never signed in and never paid; only a
 * test's own call (subscribed = true) may change that.
 */
package com.callavia.android.user

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.callavia.android.R

object UserProfile {
    /**
     * Internal, so only this module and its tests can set it; false means paid features stay off.
     */
    internal var subscribed = false

    /**
     * Always null: no user is ever signed in.
     */
    fun getUserId(): String? = null

    fun isSubscribed(): Boolean = subscribed

    /** Paying users see no ads. */
    fun isAdsFreeExperience(): Boolean = subscribed
}

/** The paywall's decision for a card: [access] granted or not, a meter [message], the paywall [type]. */
data class PaywallResult(val access: Boolean, val message: String?, val type: String)

/**
 * Only logs and shows a message; no sign-in screen opens.
 */
fun launchLoginFlow(activity: Activity, source: String) {
    Log.i("UserProfile", "sign-in from $source")
    Toast.makeText(activity, R.string.sign_in_unavailable, Toast.LENGTH_SHORT).show()
}

fun launchSubscribeFlow(activity: Activity, source: String) {
    Log.i("UserProfile", "subscribe from $source")
    Toast.makeText(activity, R.string.subscribe_unavailable, Toast.LENGTH_SHORT).show()
}
