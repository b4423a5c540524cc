package com.callavia.android.appsetup.config

import android.widget.ImageView
import com.callavia.android.appsetup.model.Customization
import com.callavia.android.appsetup.model.Monetization
import com.callavia.android.appsetup.model.NotificationTopic
import com.callavia.android.appsetup.model.TabSettings
import com.callavia.android.db.Prefs
import com.callavia.android.sections.model.SectionTopic
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.squareup.picasso.Picasso
import java.net.URLDecoder

/** One version of the app profile as its JSON holds it; customization and monetization stay raw. */
internal class Profile(
    val tabs: List<TabSettings> = emptyList(),
    val appLinking: List<AppLink> = emptyList(),
    val customization: JsonObject? = null,
    val monetization: JsonObject? = null,
    val headerLogo: String = "",
    val liveScheduleUrl: String = "",
    val hideLiveIndicator: Boolean = false,
    val nativeEeditionDrawing: Boolean = false,
    val mainConfigSuffix: String = "",
    val homeFeedUrl: String = "",
    val notificationTopics: List<NotificationTopic> = emptyList(),
    val paywallType: String = "hard",
    val meterLimit: Int = 0,
    val eEditionSegments: Boolean = false
)

/** An app-linking rule: a link in which [pattern] (a regex) is found opens [action]. */
internal class AppLink(val pattern: String = "", val action: String = "")

/** Builds T from [json], putting "", false, 0 or [] in each field the JSON lacks. */
private inline fun <reified T> withFallbacks(json: JsonObject?): T {
    /**
     * The defaults go into a copy, so the profile's own JsonObject is left unchanged.
     */
    val full = json?.deepCopy() ?: JsonObject()
    for (field in T::class.java.declaredFields) {
        // get gives null for a missing field, and null != false, so both missing and JSON-null
        // fields get a default. Fields are matched by their JVM type: any other type, a nullable
        // Int among them, gets [].
        if (full.get(field.name)?.isJsonNull != false) full.add(field.name, when (field.type) {
            String::class.java -> JsonPrimitive("")
            Boolean::class.java -> JsonPrimitive(false)
            Int::class.java -> JsonPrimitive(0)
            else -> JsonArray()
        })
    }
    /**
     * Gson sets fields by reflection, so the fallbacks above keep strings and flags from being
     * left null.
     */
    return Gson().fromJson(full, T::class.java)
}

/** The profile kept in Prefs (parsed again only when it changes) and what it says. */
object ProfileConfig {
    private class Parsed(val json: String) {
        /**
         * Every parameter has a default, so Profile has a no-arg constructor and Gson keeps the
         * defaults for absent fields. For "" (before the first start) Gson returns null, hence
         * Profile().
         */
        val profile = Gson().fromJson(json, Profile::class.java) ?: Profile()
        val customization = withFallbacks<Customization>(profile.customization)
        val monetization = withFallbacks<Monetization>(profile.monetization)
    }

    private var parsed: Parsed? = null

    private fun parsed(): Parsed {
        val json = Prefs.getProfile()
        // The whole stored string is compared on each read, so a profile newly written by
        // SplashActivity is picked up without any reset.
        return parsed?.takeIf { it.json == json } ?: Parsed(json).also { parsed = it }
    }

    internal val profile: Profile get() = parsed().profile
    internal val customization: Customization get() = parsed().customization
    internal val monetization: Monetization get() = parsed().monetization

    /** The zip code the user chose, else the main config's default. */
    val zipcode: String get() = Prefs.getZipcode().ifEmpty { AppConfig.getZipcode() }

    /** Every topic of the main config's section groups. */
    fun getAllSectionTopics(): List<SectionTopic> = AppConfig.getSectionGroups().flatMap { it.topics }

    /** The action of the first app-linking rule that matches [link], or null. */
    fun getAppLinkingAction(link: String): String? =
        profile.appLinking.firstOrNull { Regex(it.pattern).containsMatchIn(link) }?.action

    /**
     * Exact match; when several topics share a link, the first wins.
     */
    fun getSectionTopicByUrl(url: String): SectionTopic? = getAllSectionTopics().find { it.link == url }

    /**
     * [title] arrives URL-encoded, e.g. "Local%20News" matches "local news"; "+" decodes to a
     * space and a malformed "%" throws IllegalArgumentException.
     */
    fun getSectionTopicByTitle(title: String): SectionTopic? =
        getAllSectionTopics().find { it.title.equals(URLDecoder.decode(title, "UTF-8"), ignoreCase = true) }

    fun hideLiveIndicator(): Boolean = profile.hideLiveIndicator

    fun isWeatherBugEnabled(): Boolean = AppConfig.getWeatherBug()

    fun getWeatherTopic(): SectionTopic = AppConfig.getNativeWeatherTopic()

    /** Shows the profile's header logo in [view]. */
    fun loadHeader(view: ImageView) {
        // Skipped when empty, because Picasso throws on an empty path. The URL goes through the
        // server setting installed in AppController.
        if (profile.headerLogo.isNotEmpty()) Picasso.get().load(profile.headerLogo).into(view)
    }

    fun useNativeAndroidEeditionDrawing(): Boolean = profile.nativeEeditionDrawing

    fun getHomeFeedUrl(): String = profile.homeFeedUrl

    fun getLiveScheduleUrl(): String = profile.liveScheduleUrl

    fun getNotificationTopics(): List<NotificationTopic> = profile.notificationTopics

    /** The main config's place: https://news.example/<suffix>/index.json. */
    fun getMainConfigSuffix(): String = profile.mainConfigSuffix

    /** "nag" or "hard". */
    fun getPaywallType(): String = profile.paywallType

    /** Free premium articles before the paywall. */
    fun getMeterLimit(): Int = profile.meterLimit

    fun showEEditionSegments(): Boolean = profile.eEditionSegments
}
