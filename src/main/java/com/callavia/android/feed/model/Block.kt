/*
 * Holds one feed block as parsed from string-valued configuration and turns its raw color, style
 * and ad fields into values the UI can use directly. Most color getters share one pattern: if the
 * block's own hex string passes isValidHexColorCode it is parsed with parseColor, otherwise a
 * fallback is returned. For the background, text and accent colors and the accent bar, that
 * fallback is a chain: the SectionConfig default first, then CustomizationConfig. Identity for
 * equals and hashCode comes only from id and style, so two blocks with different content can still
 * compare equal.
 */
package com.callavia.android.feed.model

import android.graphics.Color
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.appsetup.config.SectionConfig
import com.callavia.android.utilities.isValidHexColorCode
import com.callavia.android.utilities.parseColor
import java.util.Objects

/**
 * Every constructor field has an empty or false default, so a block built from partial input still
 * resolves every getter through its fallbacks. Because id and style are var and drive hashCode,
 * keep them unchanged while a block sits in a hash-based set or map.
 */
data class Block(
    var id: String = "",
    val title: String = "",
    val subtitle: String = "",
    var style: String = "",
    private val backgroundColor: String = "",
    private val textColor: String = "",
    val accentBar: String = "",
    private val accentColor: String = "",
    private val accentColorText: String = "",
    val pos: String = "",
    val unit: String = "",
    private val textColorSecondary: String = "",
    private val textColorCondition: String = "",
    private val textColorValue: String = "",
    private val textRectangleSelected: String = "",
    private val textRectangleUnselected: String = "",
    private val bgRectangleSelected: String = "",
    private val bgRectangleUnselected: String = "",
    private val bgDetails: String = "",
    private val textDetails: String = "",
    private val arrowColor: String = "",
    private val cardColor: String = "",
    val textTitle: String = "",
    val textTitleAlign: String = "",
    val text: String = "",
    val link: String = "",
    val textTitleColor: String = "",
    val img: String = "",
    private val adUnit: String = "",
    private val videoAdUnit: String = "",
    val adInterval: Int = 0,
    val showRelated: Boolean = false,
    val showProfile: Boolean = false,
    val showImages: Boolean = false,
    val barColorPrimary: String = "",
    val barColorSecondary: String = "",
    val barColorTertiary: String = "",
    val zipcode: String = "",
    val notificationTopics: List<String> = emptyList(),
    val assets: MutableList<Card> = ArrayList()
) {
    fun getArrowColor(): Int {
        // Only the exact string "light" gives white; any other value, including empty, gives
        // black.
        return if (arrowColor == "light") Color.WHITE else Color.BLACK
    }

    fun getBackgroundColor(): Int {
        return if (isValidHexColorCode(backgroundColor)) {
            parseColor(backgroundColor)
        } else if (SectionConfig.getDefaultBackgroundColor() != 0) {
            SectionConfig.getDefaultBackgroundColor()
        } else {
            CustomizationConfig.blockBackgroundColor
        }
    }

    fun getTextColor(): Int {
        return if (isValidHexColorCode(textColor)) {
            parseColor(textColor)
        } else if (SectionConfig.getDefaultTextColor() != 0) {
            SectionConfig.getDefaultTextColor()
        } else {
            CustomizationConfig.blockTextColor
        }
    }

    fun getAccentColor(): Int {
        return if (isValidHexColorCode(accentColor)) {
            parseColor(accentColor)
        } else if (SectionConfig.getDefaultAccentColor() != 0) {
            SectionConfig.getDefaultAccentColor()
        } else {
            CustomizationConfig.blockAccentColor
        }
    }

    val accentBarVisibility: Boolean
        get() = if (accentBar == "disabled") {
            false
        } else if (accentBar == "enabled") {
            true
        } else if (SectionConfig.getAccentBar() == "disabled") {
            false
        } else if (SectionConfig.getAccentBar() == "enabled") {
            true
        } else {
            CustomizationConfig.blockAccentBarVisibility
        }

    val accentTextColor: Int
        get() = if (isValidHexColorCode(accentColorText)) {
            parseColor(accentColorText)
        } else {
            AppConfig.getDefaultAccentTextColor()
        }

    val secondaryTextColor: Int
        get() = if (isValidHexColorCode(textColorSecondary)) {
            parseColor(textColorSecondary)
        } else {
            // Each of the following color getters falls back to a fixed constant rather than any
            // config when its hex string is missing or invalid.
            Color.parseColor("#D3D3D3")
        }

    val conditionTextColor: Int
        get() = if (isValidHexColorCode(textColorCondition)) {
            parseColor(textColorCondition)
        } else {
            Color.parseColor("#A9A9A9")
        }

    val valueTextColor: Int
        get() = if (isValidHexColorCode(textColorValue)) {
            parseColor(textColorValue)
        } else {
            Color.parseColor("#D3D3D3")
        }

    val electionCardColor: Int
        get() = if (isValidHexColorCode(cardColor)) {
            parseColor(cardColor)
        } else {
            Color.GRAY
        }

    val textColorRectangleSelected: Int
        get() = if (isValidHexColorCode(textRectangleSelected)) {
            parseColor(textRectangleSelected)
        } else {
            Color.BLACK
        }

    val textColorRectangleUnSelected: Int
        get() = if (isValidHexColorCode(textRectangleUnselected)) {
            parseColor(textRectangleUnselected)
        } else {
            Color.WHITE
        }

    val bgColorSelected: Int
        get() = if (isValidHexColorCode(bgRectangleSelected)) {
            parseColor(bgRectangleSelected)
        } else {
            Color.BLACK
        }

    val bgColorUnSelected: Int
        get() = if (isValidHexColorCode(bgRectangleUnselected)) {
            parseColor(bgRectangleUnselected)
        } else {
            Color.parseColor("#D3D3D3")
        }

    val bgDetailsColor: Int
        get() = if (isValidHexColorCode(bgDetails)) {
            parseColor(bgDetails)
        } else {
            Color.BLACK
        }

    val textDetailsColor: Int
        get() = if (isValidHexColorCode(textDetails)) {
            parseColor(textDetails)
        } else {
            Color.WHITE
        }

    fun shouldIncludeAds(): Boolean {
        // The comparison is exact and case-sensitive, and the styles mix hyphens and underscores,
        // so each listed style must match character for character. Any style not listed, including
        // an empty one, allows ads.
        return style != "video_slider"
                && style != "pinned_content"
                && style != "horizontal_slider"
                && style != "mega_slider"
                && style != "breaking_news"
                && style != "issues-block"
                && style != "candidates-block"
                && style != "progress"
                && style != "table"
    }

    val audioPlayerCards: List<Card>
        get() {
            // Builds a new list on each call, keeping only assets whose assetType is exactly
            // "audio", in asset order. Changing the result does not affect assets.
            val list = ArrayList<Card>()
            for (c: Card in assets) {
                if (c.assetType == "audio") {
                    list.add(c)
                }
            }
            return list
        }

    val isWeather: Boolean
        get() = style == "weather_glimpse"
                || style == "weather_custom"
                || style == "weather_current"
                || style == "weather_hourly"
                || style == "weather_week"

    val bannerAdUnit: String
        get() = if (AppConfig.getBannerAdIntervalDisplay() == "manual") {
            if (unit.length > 0) unit else adUnit
        } else {
            AppConfig.getBannerAdUnit()
        }

    val relatedContent: List<RelatedContent>
        get() {
            // Joins each card's relatedContent in asset order and keeps duplicates. A block with
            // no assets gives an empty list.
            val list: MutableList<RelatedContent> = ArrayList<RelatedContent>()
            for (i: Card in assets) {
                list.addAll(i.relatedContent)
            }
            return list
        }

    // Positions 0, 1 and 2 map to the primary, secondary and tertiary bar colors. A position
    // outside that range, or a valid position whose color string fails validation, falls through
    // to the fixed color at the end. For example, position 1 with an empty barColorSecondary
    // returns that fixed color, and so does position 5.
    fun getProgressBarColor(position: Int): Int {
        when (position) {
            0 -> {
                if (isValidHexColorCode(barColorPrimary)) {
                    return parseColor(barColorPrimary)
                }
            }

            1 -> {
                if (isValidHexColorCode(barColorSecondary)) {
                    return parseColor(barColorSecondary)
                }
            }

            2 -> {
                if (isValidHexColorCode(barColorTertiary)) {
                    return parseColor(barColorTertiary)
                }
            }
        }
        return Color.parseColor("#1a69e5")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing javaClass rather than using an is-check means only exact Block instances can
        // be equal.
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val block = other as Block
        // Only id and style are compared, so a copy() with a changed title is still equal to the
        // original. This must stay in step with hashCode, which hashes the same two fields.
        return id == block.id && style == block.style
    }

    override fun hashCode(): Int {
        return Objects.hash(this.id, this.style)
    }

    override fun toString(): String {
        // Lists every constructor field, private color strings included, in declaration order.
        return "Block(id=" + this.id + ", title=" + this.title + ", subtitle=" + this.subtitle + ", style=" + this.style + ", backgroundColor=" + this.backgroundColor + ", textColor=" + this.textColor + ", accentBar=" + this.accentBar + ", accentColor=" + this.accentColor + ", accentColorText=" + this.accentColorText + ", pos=" + this.pos + ", unit=" + this.unit + ", textColorSecondary=" + this.textColorSecondary + ", textColorCondition=" + this.textColorCondition + ", textColorValue=" + this.textColorValue + ", textRectangleSelected=" + this.textRectangleSelected + ", textRectangleUnselected=" + this.textRectangleUnselected + ", bgRectangleSelected=" + this.bgRectangleSelected + ", bgRectangleUnselected=" + this.bgRectangleUnselected + ", bgDetails=" + this.bgDetails + ", textDetails=" + this.textDetails + ", arrowColor=" + this.arrowColor + ", cardColor=" + this.cardColor + ", textTitle=" + this.textTitle + ", textTitleAlign=" + this.textTitleAlign + ", text=" + this.text + ", link=" + this.link + ", textTitleColor=" + this.textTitleColor + ", img=" + this.img + ", adUnit=" + this.adUnit + ", videoAdUnit=" + this.videoAdUnit + ", adInterval=" + this.adInterval + ", showRelated=" + this.showRelated + ", showProfile=" + this.showProfile + ", showImages=" + this.showImages + ", barColorPrimary=" + this.barColorPrimary + ", barColorSecondary=" + this.barColorSecondary + ", barColorTertiary=" + this.barColorTertiary + ", zipcode=" + this.zipcode + ", notificationTopics=" + this.notificationTopics + ", assets=" + this.assets + ")"
    }
}
