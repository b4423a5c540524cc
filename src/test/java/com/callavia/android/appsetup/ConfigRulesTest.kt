/*
 * Checks the rules that AppConfig, SectionConfig, WeatherAlert and Block apply to configuration
 * values, without starting the app or the server. Before each test, the first profile and the main
 * config from the server's data files are written to Prefs, and both config caches are reset.
 * mainConfig repeats that for any JSON. SectionConfig.setConfiguration layers a section's values
 * on top, and the tests expect those values to take precedence over the main config's.
 */
package com.callavia.android.appsetup

import android.graphics.Color
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.appsetup.config.SectionConfig
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.Card
import com.callavia.android.feed.model.RelatedContent
import com.callavia.android.mainactivity.model.WeatherAlert
import com.callavia.stubs.server.NewsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

/** AppConfig, SectionConfig, WeatherAlert and Block rules. */
@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {
    /**
     * Both caches are reset after the write, so the next AppConfig or SectionConfig read sees the
     * new JSON rather than cached values.
     */
    private fun mainConfig(json: String) {
        Prefs.setMainConfig(json)
        AppConfig.resetConfig()
        SectionConfig.resetConfig()
    }

    @Before
    fun useData() {
        // NewsServer is used here only for its data files; the server is not started. The profile
        // file is an array, and its first entry is stored.
        Prefs.setProfile(NewsServer.json("profile.json").asJsonArray[0].toString())
        mainConfig(NewsServer.text("main_config.json"))
    }

    @Test
    fun appConfigRules() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(AppConfig.getDefaultImageUrl(app)!!.endsWith("default_md.png"))
        assertEquals("weather", AppConfig.getNativeWeatherTopic().id)
        // The section config supplies the banner values and a small default image. Values it
        // lacks, such as the video ad unit, are still expected to come from the main config.
        SectionConfig.setConfiguration("""{"bannerAdUnit": "s", "bannerAdInterval": 2, "defaultImageUrl": {"sm": "s"}}""")
        assertEquals("s", AppConfig.getBannerAdUnit())
        assertEquals(2, AppConfig.getBannerAdInterval())
        assertEquals("video-1", AppConfig.getVideoAdUnit())
        // With the +small qualifier, the default image lookup is expected to take the section's
        // "sm" entry. At the normal size it took the main config's default_md image.
        RuntimeEnvironment.setQualifiers("+small")
        assertEquals("s", AppConfig.getDefaultImageUrl(app))
        // mainConfig also resets the section config. With an empty headerColor, the header is
        // expected to fall back to the text colour, white. With no bannerAdInterval in either
        // config, the interval is expected to be 1.
        mainConfig("""{"headerColor": "", "textColor": "#FFFFFF", "weatherPageUrl": "u"}""")
        assertEquals(Color.WHITE, AppConfig.getDefaultHeaderColor())
        assertEquals(Color.WHITE, AppConfig.getDefaultTextColor())
        assertEquals(1, AppConfig.getBannerAdInterval())
        assertEquals("u", AppConfig.getNativeWeatherTopic().link)
    }

    @Test
    fun weatherAlertDate() {
        val zone = TimeZone.getDefault()
        // The formatting depends on the default zone, so the zone is saved first and restored in
        // finally; otherwise later tests would run in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-06:00"))
        fun alert(start: String) = WeatherAlert("", "", "", "", "", start, "2025-01-06T08:30:00-0600")
        try {
            assertEquals("01/06/25 07:00 AM - 01/06/25 08:30 AM", alert("2025-01-06T07:00:00-0600").getDisplayedDate())
            // A start time with no zone offset is expected to give an empty string rather than
            // throw.
            assertEquals("", alert("2025-01-06T07:00:00").getDisplayedDate())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun blockRules() {
        assertEquals(Color.BLUE, Block(accentColor = "#0000FF").getAccentColor())
        // A value that is not a hex colour is expected to map to a fixed colour, rgb(198, 40, 40),
        // rather than throw; this is not Color.RED.
        assertEquals(Color.rgb(198, 40, 40), Block(accentColor = "red").getAccentColor())
        assertTrue(Block().accentBarVisibility)
        // Section settings are expected to apply to blocks that have no value of their own. A
        // block's own accentBar still wins, as the "enabled" check below shows.
        SectionConfig.setConfiguration("""{"accentBar": "disabled", "accentColor": "#00FF00"}""")
        assertEquals(Color.GREEN, Block().getAccentColor())
        assertFalse(Block().accentBarVisibility)
        assertTrue(Block(accentBar = "enabled").accentBarVisibility)
        assertFalse(Block(style = "breaking_news").shouldIncludeAds())
        assertTrue(Block(style = "weather_week").isWeather)
        // A block's related content is expected to gather each card's list, in card order.
        val related = listOf(RelatedContent("r1"), RelatedContent("r2"))
        assertEquals(related, Block(assets = mutableListOf(Card(relatedContent = related.take(1)),
            Card(relatedContent = related.drop(1)))).relatedContent)
        // Index 1 is expected to use barColorSecondary, while index 3 is expected to ignore it and
        // give a fixed colour.
        assertEquals(Color.RED, Block(barColorSecondary = "#FF0000").getProgressBarColor(1))
        assertEquals(Color.rgb(26, 105, 229), Block(barColorSecondary = "#FF0000").getProgressBarColor(3))
    }
}
