package com.callavia.android.utilities

import android.view.View
import com.callavia.android.databinding.LayoutBannerAdBinding
import com.callavia.android.user.UserProfile
import com.google.android.gms.ads.AdRequest

fun getAdRequest(): AdRequest = AdRequest.Builder().build()

/** Loads the banner for [adUnit]; the slot is hidden for ad-free users or without a unit. */
fun LayoutBannerAdBinding.showBannerAd(adUnit: String) {
    // GONE so the slot takes no space, and no ad is requested.
    if (UserProfile.isAdsFreeExperience() || adUnit.isEmpty()) {
        root.visibility = View.GONE
        return
    }
    // Made visible again, since a reused layout may have been hidden before.
    root.visibility = View.VISIBLE
    adView.adUnitId = adUnit
    adView.loadAd(getAdRequest())
}
