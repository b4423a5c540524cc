/*
 * Holds one shared parsed configuration that section screens read through getters.
 * setConfiguration either parses a response string or takes a ready Config, and resetConfig clears
 * it. Until a config is set, or after a reset, every getter returns a fallback: 0 for colors and
 * the interval, an empty string for text values, null for the image and blocks, and empty lists
 * for feeds and topics.
 */
package com.callavia.android.appsetup.config

import com.callavia.android.appsetup.model.Config
import com.callavia.android.appsetup.model.DefaultImage
import com.callavia.android.feed.model.Block
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.utilities.network.parseAppConfig

object SectionConfig {
    /**
     * Each setConfiguration call replaces the whole value, and null means nothing is set.
     */
    private var config: Config? = null

    fun setConfiguration(response: String, isHome: Boolean = false) {
        if(isHome) {
            // The home section keeps only its feed content from the parsed config
            val conf = parseAppConfig(response)
            val assets = conf.assetFeed
            val pinned = conf.pinnedContent
            val breaking = conf.breakingNews
            // Any other field is left to Config's own defaults, so the color and ad getters then
            // return those values rather than the ones from an earlier full config.
            config = Config(assetFeed = assets, pinnedContent = pinned, breakingNews = breaking)
        } else config = parseAppConfig(response)
    }

    fun setConfiguration(conf: Config) { config = conf }

    fun resetConfig() { config = null }

    /**
     * When nothing is set this returns 0, which as an Android color int is fully transparent
     * black.
     */
    fun getDefaultViewColor(): Int { return config?.viewColor ?: 0}

    fun getDefaultTextColor(): Int { return config?.textColor ?: 0}

    fun getDefaultSecondaryColor(): Int { return config?.secondaryColor ?: 0}

    fun getDefaultAccentColor(): Int { return config?.accentColor ?: 0}

    fun getDefaultBackgroundColor(): Int { return config?.backgroundColor ?: 0}

    fun getAccentBar(): String { return config?.accentBar ?: "" }

    fun getDefaultImage(): DefaultImage? { return config?.defaultImageUrl }

    fun getBannerAdUnit(): String { return config?.bannerAdUnit ?: "" }

    fun getBannerAdIntervalDisplay(): String { return config?.bannerAdIntervalDisplay ?: "" }

    fun getBannerAdInterval(): Int { return config?.bannerAdInterval ?: 0 }

    fun getVideoAdParams(): String { return config?.videoAdParams ?: "" }

    fun getVideoAdUnit(): String { return config?.videoAdUnit ?: "" }

    fun getPinnedContent(): Block? { return config?.pinnedContent }

    fun getBreakingNews(): Block? { return config?.breakingNews }

    fun getAssetFeed(): List<Block> { return config?.assetFeed ?: emptyList() }

    fun getSectionTopics(): List<SectionTopic> { return config?.topics ?: emptyList() }
}
