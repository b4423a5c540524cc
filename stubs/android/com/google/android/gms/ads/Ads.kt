/*
 * Stand-in for Google Mobile Ads (play-services-ads, which no registry here serves): no ad is ever requested or
 * served. AdView shows a plain placeholder; AppOpenAd.load always reports a load failure.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class LoadAdError(val code: Int, val message: String)

open class FullScreenContentCallback

/** A banner slot: a grey placeholder box once an ad is "loaded". */
class AdView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    var adUnitId: String = ""

    /**
     * This only draws a placeholder here; the SDK's AdView requests an ad.
     */
    fun loadAd(request: AdRequest) {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.DKGRAY)
        text = "Ad"
    }
}
