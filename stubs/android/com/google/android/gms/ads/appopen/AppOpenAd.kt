/* Stand-in for Google Mobile Ads' app-open ad: loading always fails, so no ad is shown. */
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class AppOpenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            // Fails on a later main-looper turn. The real SDK fetches an ad and may call
            // onAdLoaded.
            Handler(Looper.getMainLooper()).post {
                callback.onAdFailedToLoad(LoadAdError(3, "No fill: ads are not served in this build"))
            }
        }
    }
}
