/*
 * Groups ad settings by surface: article, collection, e-edition and video each have an enabled
 * flag, an ad unit and an interval. The splash screen and app open have an overlay image, a delay
 * and a unit. Articles and video also carry lists of ad unit overrides.
 */
package com.callavia.android.appsetup.model

/**
 * Every field is non-null and has no default, so each value must be given when the object is
 * built.
 */
data class Monetization(
    val articleSettingsEnabled: Boolean,
    val articleAdUnit: String,
    val articleAdInterval: Int,
    val articleAdType: String,
    val articleStickyAdUnit: String,
    val articleHeaderAdUnit: String,
    val articleOverrides: List<AdUnitOverride>,
    val collectionSettingsEnabled: Boolean,
    val collectionAdUnit: String,
    val collectionAdInterval: Int,
    val eEditionSettingsEnabled: Boolean,
    val eEditionAdUnit: String,
    val eEditionAdInterval: Int,
    val splashScreenOverlayImage: String,
    val splashScreenDelay: Int,
    val appOpenAdUnit: String,
    val videoSettingsEnabled: Boolean,
    val videoAdUnit: String,
    val videoAdInterval: Int,
    val videoMacros: String,
    val videoProvideMetadata: Boolean,
    val videoOverrides: List<AdUnitOverride>
)
