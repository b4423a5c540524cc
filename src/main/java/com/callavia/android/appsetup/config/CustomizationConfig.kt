/*
 * Turns the profile's customization into colours and flags for the views. Every property reads
 * ProfileConfig.customization afresh, so values follow a new profile kept in Prefs without a
 * restart. Each colour goes through color, which checks the group's enabled flag and hex string
 * and otherwise falls back to a fixed default.
 */
package com.callavia.android.appsetup.config

import android.graphics.Color
import com.callavia.android.utilities.isValidHexColorCode
import com.callavia.android.utilities.parseColor

/** The profile's Customization as colours and flags; a disabled group or invalid colour gives the default. */
object CustomizationConfig {
    /**
     * A getter, not a stored value, so each read sees the profile kept at that moment.
     */
    private val c get() = ProfileConfig.customization

    /**
     * For example, an enabled group with a valid hex gives the parsed colour, while a disabled
     * group gives the default even when its hex is valid.
     */
    private fun color(enabled: Boolean, hex: String, default: Int) =
        if (enabled && isValidHexColorCode(hex)) parseColor(hex) else default

    val blockBackgroundColor: Int get() = color(c.blockSettingsEnabled, c.blockCardBgColor, Color.WHITE)
    val blockTextColor: Int get() = color(c.blockSettingsEnabled, c.blockPrimaryColor, Color.BLACK)
    val blockAccentColor: Int get() = color(c.blockSettingsEnabled, c.blockAccentColor, Color.BLACK)
    val blockTitleColor: Int get() = color(c.blockSettingsEnabled, c.blockTitleColor, Color.BLACK)

    /** Shown when block settings are enabled with a non-zero accent bar appearance. */
    val blockAccentBarVisibility: Boolean get() = c.blockSettingsEnabled && c.blockAccentBarAppearance != 0

    val sectionBackgroundColor: Int get() = color(c.sectionSettingsEnabled, c.sectionViewColor, Color.WHITE)
    val sectionTextColor: Int get() = color(c.sectionSettingsEnabled, c.sectionTextColor, Color.BLACK)

    /**
     * Passed through unchecked; a field the profile lacks arrives as "" or 0 from withFallbacks.
     */
    val searchAssetTypes: String get() = c.assetTypes
    val searchSortBy: Int get() = c.sortBy
    val searchDateRange: String get() = c.dateRange

    fun getTabBarBackgroundColor(): Int = color(c.navigationSettingsEnabled, c.tabBarBgColor, Color.WHITE)
    fun getNavBarBackgroundColor(): Int = color(c.navigationSettingsEnabled, c.navBarBgColor, Color.WHITE)
    fun getNavBarTextColor(): Int = color(c.navigationSettingsEnabled, c.navBarTextColor, Color.BLACK)
    fun getTabSelectedColor(): Int = color(c.navigationSettingsEnabled, c.tabBarSelectedColor, Color.BLACK)
    fun getTabUnselectedColor(): Int = color(c.navigationSettingsEnabled, c.tabBarUnselectedColor, Color.GRAY)

    fun isSearchDisabled(): Boolean = c.disableSearch
}
