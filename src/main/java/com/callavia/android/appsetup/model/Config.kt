package com.callavia.android.appsetup.model

import com.callavia.android.feed.model.Block
import com.callavia.android.sections.model.SectionTopic

/**
 * The main config, or a section's config or feed. Colours arrive as "#RRGGBB" and are kept as ARGB
 * values (parseAppConfig converts them); 0 means unset.
 */
data class Config(
    val textColor: Int = 0,
    val headerColor: Int = 0,
    val headerTextColor: Int = 0,
    val accentColor: Int = 0,
    val accentTextColor: Int = 0,
    val backgroundColor: Int = 0,
    val viewColor: Int = 0,
    val secondaryColor: Int = 0,
    val accentBar: String = "",
    val termsTitle: String = "",
    val termsURL: String = "",
    val aboutText: String = "",
    val aboutURL: String = "",
    val privacyTitle: String = "",
    val privacyURL: String = "",
    val feedbackEmail: String = "",
    val bannerAdUnit: String = "",
    val bannerAdIntervalDisplay: String = "",
    val bannerAdInterval: Int = 0,
    val videoAdParams: String = "",
    val videoAdUnit: String = "",
    val videoAdInterval: Int = 0,
    val launchAdUnit: String = "",
    val splashAd: String = "",
    val topicAdUnit: String = "",
    val assetAdUnit: String = "",
    val interstitialAdUnit: String = "",
    val interstitialAdInterval: Int = 0,
    val weatherBug: Boolean = false,
    val defaultZipcode: String = "",
    val nativeWeatherPage: Boolean = false,
    val weatherPageUrl: String = "",
    val weatherConfigDisplay: Boolean = true,
    val paywallDescription: String = "",
    /** null gives the app's own label. */
    val menuLabelTopics: String? = null,
    val topics: List<SectionTopic> = emptyList(),
    val menuLabelMoreLinks: String? = null,
    val moreLinks: List<SectionTopic> = emptyList(),
    val alertBanner: AlertBanner? = null,
    val defaultImageUrl: DefaultImage? = null,
    val assetFeed: List<Block> = emptyList(),
    val pinnedContent: Block? = null,
    val breakingNews: Block? = null
)

/** The image for a card without one, by screen size. */
data class DefaultImage(val sm: String = "", val md: String = "", val lg: String = "")

/**
 * Held in Config.alertBanner, which defaults to null; both strings default to "".
 */
data class AlertBanner(val text: String = "", val link: String = "")
