/*
 * Exercises the app's configuration path against the test server that startServer starts. One test
 * runs the full start through startApp and inspects the MainActivity that results. The other
 * builds a ConfigRepositoryImpl on the app's request queue and calls each fetch in turn. The
 * newest profile, fetched first, supplies the suffix and URLs that the later calls use, so those
 * calls depend on that order. Section configs come from a temporary directory named by the
 * callavia.data system property, which is cleared again afterwards.
 */
package com.callavia.android.appsetup

import android.graphics.drawable.ColorDrawable
import com.callavia.android.R
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.awaitMain
import com.callavia.android.di.AppModule
import com.callavia.android.feed.fragments.HomeFragment
import com.callavia.android.startApp
import com.callavia.android.startServer
import com.callavia.android.utilities.network.parseAppConfig
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ConfigCallsTest {
    /** The start reaches MainActivity with the profile's tabs and colours. */
    @Test
    fun startReachesMainActivity() {
        // startApp returns a controller that is already set up, with the main looper idled, so the
        // tabs can be read at once.
        val main = startApp().get()
        val tabs = main.binding.tabLayout
        assertEquals(listOf("Home", "Sections", "E-Edition", "Search", "Profile"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The cast needs the tab bar's background to be a ColorDrawable; its colour comes from the
        // configuration loaded during the start.
        assertEquals(0xFFFAFAFA.toInt(), (tabs.background as ColorDrawable).color)
        assertEquals("topic-1", AppConfig.getTopicAdUnit())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frMain) is HomeFragment)
    }

    /** Each call against the server's replacement; bad section configs throw. */
    @Test
    fun configCalls() {
        startServer()
        // The repository is built directly rather than through an activity, so these calls depend
        // only on the server started above.
        val repo = ConfigRepositoryImpl(AppModule.requestQueue(RuntimeEnvironment.getApplication()))
        // Argument 0 is expected to return the newest profile and a nonzero argument that version:
        // 0 gives version 2, 1 gives version 1.
        fun profile(v: Int) = JsonParser.parseString(awaitMain { repo.getProfile(v) }).asJsonObject
        val newest = profile(0)
        assertEquals(2, newest["version"].asInt)
        assertEquals(1, profile(1)["version"].asInt)
        // The main config's name is the newest profile's mainConfigSuffix; the non-null assertion
        // fails the test if the fetch returns null.
        val main = parseAppConfig(awaitMain { repo.getMainConfig(newest["mainConfigSuffix"].asString) }!!)
        assertEquals(0xFF0D47A1.toInt(), main.headerColor)
        assertTrue(awaitMain { repo.getLiveVideoSchedule(newest["liveScheduleUrl"].asString) }[0].end.isNotEmpty())
        assertTrue(awaitMain { repo.getSectionFeed(newest["homeFeedUrl"].asString) }.contains("assetFeed"))

        val data = Files.createTempDirectory("data").toFile()
        File(data, "sections").mkdir()
        File(data, "sections/ok.json").writeText("""{"viewColor": "#102030", "assetFeed": [{"style": "cards"}]}""")
        // bad.json is cut-off JSON, list.json is an array rather than an object, and missing has
        // no file, so the three failures cover a parse error, a wrong shape and an absent file.
        File(data, "sections/bad.json").writeText("""{"assetFeed": [""")
        File(data, "sections/list.json").writeText("[]")
        System.setProperty("callavia.data", data.path)
        try {
            val ok = awaitMain { repo.getSectionConfig("ok") }!!
            assertEquals(0xFF102030.toInt(), ok.viewColor)
            assertEquals("cards", ok.assetFeed[0].style)
            for (id in listOf("bad", "list", "missing"))
                // awaitMain rethrows the coroutine's exception through getOrThrow, which is what
                // lets runCatching see each failure.
                assertTrue(runCatching { awaitMain { repo.getSectionConfig(id) } }.isFailure)
        } finally {
            // Cleared in finally so that a failed assertion does not leave the property set for
            // later tests.
            System.clearProperty("callavia.data")
        }
    }
}
