/*
 * Holds the app-wide parsed configuration and exposes each setting with a fallback value. The
 * Config is parsed lazily from the main config string stored in Prefs, and resetConfig drops it so
 * that the next read parses it again. Colour getters treat 0 as unset and substitute black or
 * white, and string getters default to an empty string. Several ad settings prefer a non-empty
 * value from SectionConfig and only then fall back to the app config. The alert banner is cached
 * separately and is not cleared by resetConfig.
 */
package com.callavia.android.appsetup.config

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color.BLACK
import android.graphics.Color.WHITE
import com.callavia.android.AppController
import com.callavia.android.R
import com.callavia.android.appsetup.model.AlertBanner
import com.callavia.android.appsetup.model.Config
import com.callavia.android.db.Prefs
import com.callavia.android.sections.model.SectionGroup
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.utilities.network.parseAppConfig

object AppConfig {

    var articleViewCount: Int = 0
    /**
     * Kept apart from config, so it retains the first non-null banner even after resetConfig.
     */
    private var alertBanner: AlertBanner? = null
    private var config: Config? = null
        get() {
            // While the field is null and Prefs holds a non-empty string, the string is parsed and
            // cached. If nothing is stored, the field stays null and every getter returns its
            // default.
            if (field == null && Prefs.getMainConfig().isNotEmpty()) {
                field = Prefs.getMainConfig().parseAppConfig()
            }
            return field
        }

    fun resetConfig() {
        // Makes the next read of config parse the Prefs string again, for example after a new main
        // config has been stored.
        config = null
    }

    fun getDefaultTextColor(): Int {
        // A missing config and a stored textColor of 0 both yield BLACK, so an int colour value of
        // exactly 0 can never be returned.
        return (config?.textColor ?: 0).let {
            if (it == 0) BLACK else it
        }
    }

    fun getDefaultHeaderColor(): Int {
        return (config?.headerColor ?: 0).let {
            if (it == 0) WHITE else it
        }
    }

    fun getDefaultHeaderTextColor(): Int {
        return (config?.headerTextColor ?: 0).let {
            if (it == 0) BLACK else it
        }
    }

    fun getDefaultAccentColor(): Int {
        return (config?.accentColor ?: 0).let {
            if (it == 0) WHITE else it
        }
    }


    fun getDefaultAccentTextColor(): Int {
        return (config?.accentTextColor ?: 0).let {
            if (it == 0) BLACK else it
        }
    }

    /**
     * Uses the same 0-means-unset rule as the other colours, here defaulting to WHITE.
     */
    fun getDefaultBackgroundColor(): Int = (config?.backgroundColor ?: 0).let {
        if (it == 0) WHITE else it
    }

    fun getAccentBar(): String = config?.accentBar ?: ""

    fun getTermsText(): String = config?.termsTitle ?: ""

    fun getTermsUrl(): String = config?.termsURL ?: ""

    fun getAboutText(): String = config?.aboutText ?: ""

    fun getAboutUrl(): String = config?.aboutURL ?: ""

    fun getPrivacyText(): String = config?.privacyTitle ?: ""

    fun getPrivacyUrl(): String = config?.privacyURL ?: ""

    fun getFeedBackEmail(): String = config?.feedbackEmail ?: ""

    fun getBannerAdUnit(): String {
        // The section value wins when it is neither null nor empty, then the app config, then "".
        // For example, a section value of "" and a config value of "abc" give "abc".
        return SectionConfig.getBannerAdUnit().let {
            if (it.isNullOrEmpty()) config?.bannerAdUnit else it
        } ?: ""
    }

    fun getBannerAdIntervalDisplay(): String {
        return SectionConfig.getBannerAdIntervalDisplay().let {
            if (it.isNullOrEmpty()) config?.bannerAdIntervalDisplay else it
        } ?: ""
    }

    fun getBannerAdInterval(): Int {
        // A non-zero section interval wins. Otherwise the config interval is used, and a missing
        // or 0 value becomes 1, so this never returns 0.
        return if (SectionConfig.getBannerAdInterval() != 0) SectionConfig.getBannerAdInterval() else (config?.bannerAdInterval ?: 0).let {
            if (it == 0) 1 else it
        }
    }

    fun getVideoAdParams(): String {
        return SectionConfig.getVideoAdParams().let {
            if (it.isNullOrEmpty()) config?.videoAdParams else it
        } ?: ""
    }

    fun getVideoAdUnit(): String {
        return SectionConfig.getVideoAdUnit().let {
            if (it.isNullOrEmpty()) config?.videoAdUnit else it
        } ?: ""
    }

    /**
     * Unlike the banner settings, this and the ad getters below read only the app config.
     */
    fun getVideoAdInterval(): Int = config?.videoAdInterval ?: 0

    fun getLaunchAdUnit(): String = config?.launchAdUnit ?: ""

    fun getSplashAd():String = config?.splashAd?: ""

    fun getTopicAdUnit(): String = config?.topicAdUnit ?: ""

    fun getAssetAdUnit(): String = config?.assetAdUnit ?: ""

    fun getInterstitialAdUnit(): String = config?.interstitialAdUnit ?: ""

    fun getInterstitialAdInterval(): Int = config?.interstitialAdInterval ?: 0

    fun getWeatherBug():Boolean = config?.weatherBug ?: false

    fun getZipcode():String = config?.defaultZipcode?: ""

    fun getNativeWeatherTopic(): SectionTopic {
        // With nativeWeatherPage set, an existing section topic whose title contains "weather" in
        // any case is preferred. Otherwise, or when none matches, a topic is built from the
        // weather string resource and weatherPageUrl, with an empty link if that URL is unset.
        return if (config != null && config!!.nativeWeatherPage) {
            val topic = ProfileConfig.getAllSectionTopics().find {
                it.title.contains("weather", ignoreCase = true)
            }

            if (topic != null)
                topic
            else {
                val weatherTitle = AppController.appContext.getString(R.string.weather)
                val weatherLink = config?.weatherPageUrl ?: ""
                SectionTopic(title = weatherTitle, link = weatherLink)
            }
        } else {
            val weatherTitle = AppController.appContext.getString(R.string.weather)
            val weatherLink = config?.weatherPageUrl ?: ""
            SectionTopic(title = weatherTitle, link = weatherLink)
        }
    }

    fun showWeatherConfig(): Boolean {
        // Returns true unless the config explicitly holds false, so a missing config or value also
        // shows it.
        return config?.weatherConfigDisplay != false
    }

    fun getPaywallDescription(): String {
        return config?.paywallDescription ?: ""
    }

    fun getSectionGroups(): List<SectionGroup> {
        // Labels fall back to string resources when the config or its label is null, and lists
        // fall back to empty. Two groups are always returned, topics first and then more_links.
        val sectionTopics = config?.menuLabelTopics
            ?: AppController.appContext.getString(R.string.sectionTopic)
        val topics = config?.topics ?: listOf()

        val links = config?.menuLabelMoreLinks
            ?: AppController.appContext.getString(R.string.more)
        val moreLinks = config?.moreLinks ?: listOf()

        return listOf(
            SectionGroup("topics", sectionTopics, "", topics),
            SectionGroup("more_links", links, "", moreLinks)

        )
    }

    fun getAlertBanner(): AlertBanner {
        // Caches the first non-null banner from the config; while the config has none, the lookup
        // is repeated on every call.
        if (alertBanner == null) {
            alertBanner = config?.alertBanner
        }
        return alertBanner!!
    }

    fun getDefaultImageUrl(context: Context): String? {
        // A section-level default image takes priority over the app config's.
        val defaultImage = SectionConfig.getDefaultImage() ?: config?.defaultImageUrl
        // Masking screenLayout gives the size class: small maps to sm, normal to md, and large,
        // xlarge or undefined to lg. The result is null when no default image exists.
        val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        when (size) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> return defaultImage?.sm
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> return defaultImage?.md
            Configuration.SCREENLAYOUT_SIZE_LARGE -> return defaultImage?.lg
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> return defaultImage?.lg
        }
        return defaultImage?.lg
    }
}
