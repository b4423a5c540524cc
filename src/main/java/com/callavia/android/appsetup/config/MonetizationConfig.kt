package com.callavia.android.appsetup.config

/** The profile's Monetization. */
object MonetizationConfig {
    /** The app-open ad unit; empty when the profile names none. */
    fun getAppOpenAdUnit(): String = ProfileConfig.monetization.appOpenAdUnit
}
