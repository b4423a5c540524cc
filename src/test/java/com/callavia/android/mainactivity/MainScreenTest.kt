/*
 * Checks MainActivity's navigation: tab selection and the back stack, links posted on EventBus,
 * notification extras, the weather bug, the paywall and the live video indicator. Each test begins
 * with the app's real start. start can then rebuild MainActivity with intent extras, destroying
 * the previous controller each time; the last one is destroyed after each test. The fragment in
 * frMain is read through shown. Fragment transactions run when the main looper is idled, so most
 * steps idle before checking.
 */
package com.callavia.android.mainactivity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.R
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.db.Prefs
import com.callavia.android.feed.fragments.SectionFeedFragment
import com.callavia.android.feed.model.Card
import com.callavia.android.search.ui.AuthorActivity
import com.callavia.android.search.ui.SearchFragment
import com.callavia.android.search.ui.TopicsListFragment
import com.callavia.android.sections.fragments.FavoritesFragment
import com.callavia.android.sections.fragments.SectionsFragment
import com.callavia.android.idleUntil
import com.callavia.android.startApp
import com.callavia.android.user.UserProfile
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * These getters are evaluated on each access, because start replaces the controller.
     */
    private val activity get() = controller.get()
    private val vm get() = ViewModelProvider(activity)[MainViewModel::class.java]
    /**
     * The !! fails the test when frMain holds no fragment.
     */
    private val shown get() = activity.supportFragmentManager.findFragmentById(R.id.frMain)!!

    /** The real start, then MainActivity again with [extras] when given. */
    private fun start(vararg extras: Pair<String, String>) {
        // A controller left by an earlier start call in the same test is destroyed first.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        controller = startApp()
        if (extras.isEmpty()) return
        // The first MainActivity is destroyed before the second is built, so only the new one
        // handles the extras and later links.
        controller.pause().stop().destroy()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // startApp does not track this controller; the @After method destroys it.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun link(url: String) {
        // Links travel as a Pair keyed "link_data" on the default EventBus, and the live
        // MainActivity must be subscribed to receive them.
        EventBus.getDefault().post(Pair("link_data", url))
        idle()
    }

    private fun assertAsset(id: String) {
        assertEquals("webkit", shown.tag)
        // Asset links are expected to load the asset's static page in the webkit screen's WebView,
        // as read from its shadow.
        assertTrue(shadowOf(shown.view as WebView).lastLoadedUrl.endsWith("/static/asset/$id.html"))
    }

    @After
    fun close() {
        // Each test's last activity is paused, stopped and destroyed here, including one built
        // from extras.
        controller.pause().stop().destroy()
    }

    @Test
    fun tabsShowTheirScreensAndBackPops() {
        start()
        activity.binding.tabLayout.getTabAt(1)!!.select()
        idle()
        assertTrue(shown is SectionsFragment)
        vm.openFragment("favorites")
        idle()
        assertTrue(shown is FavoritesFragment)
        // Favorites is expected to be added to the back stack, so back returns to Sections and
        // leaves the stack empty.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        activity.onBackPressed()
        idle()
        assertTrue(shown is SectionsFragment)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun linksReachTheirScreens() {
        // A "link_data" extra at start is expected to be routed like a posted link.
        start("link_data" to "https://news.example/app/select_topics")
        assertTrue(shown is TopicsListFragment)
        link("https://news.example/search/storm")
        assertTrue(shown is SearchFragment)
        // A search link with no terms is expected to open search with an empty query.
        link("https://news.example/search")
        assertEquals("", (shown as SearchFragment).binding.searchView.query.toString())
        // The section name is expected to be mapped to its section id, "news", rather than used as
        // the id.
        link("https://news.example/?section_name=Local%20News")
        assertEquals("news", (shown as SectionFeedFragment).arguments!!.getString("id"))
        link("https://news.example/article/a3")
        assertAsset("a3")
        // Sign-in is expected to show a toast instead of opening a screen.
        link("https://news.example/app/sign-in")
        assertEquals(activity.getString(R.string.sign_in_unavailable), ShadowToast.getTextOfLatestToast())
        link("https://news.example/?author=jdoe")
        // The author link is expected to start AuthorActivity with the author id in the
        // "author_id" extra.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AuthorActivity::class.java.name, next.component!!.className)
        assertEquals("jdoe", next.getStringExtra("author_id"))
    }

    @Test
    fun weatherBugWithoutNativePageOpensTheWeatherUrl() {
        start()
        val config = JsonParser.parseString(Prefs.getMainConfig()).asJsonObject
        // nativeWeatherPage is turned off in the stored main config and AppConfig's cache is
        // reset, so the weather bug is expected to open the weather section URL instead.
        config.addProperty("nativeWeatherPage", false)
        Prefs.setMainConfig(config.toString())
        AppConfig.resetConfig()
        activity.actionbarBinding.llWeather.performClick()
        idle()
        assertTrue(shadowOf(shown.view as WebView).lastLoadedUrl.endsWith("/section/weather/"))
    }

    @Test
    fun notificationOpensAssetOrLink() {
        // An asset_id extra is expected to open the asset directly, while a url extra is handled
        // as a link.
        start("asset_id" to "a2")
        assertAsset("a2")
        start("url" to "https://news.example/app/select_topics")
        assertTrue(shown is TopicsListFragment)
    }

    @Test
    fun paywallMetersThenNagsOrBlocks() {
        start()
        val card = Card(uuid = "a5", premium = true)
        val overlay = activity.binding.clRestricted
        // With two free articles counted, a premium card is expected to count a third, show "3 of
        // 3" and return false.
        Prefs.setFreeArticleCount(2)
        assertFalse(vm.showPaywallIfNeeded(card))
        idle()
        assertEquals(View.VISIBLE, overlay.clRestricted.visibility)
        assertEquals("3 of 3 free articles", overlay.tvRestrictedMessage.text.toString())
        // Back is expected to hide the overlay.
        activity.onBackPressed()
        assertEquals(View.GONE, overlay.clRestricted.visibility)

        // Past the limit, the call is expected to return true and show the paywall description,
        // with no sign-in button.
        assertTrue(vm.showPaywallIfNeeded(card))
        idle()
        assertEquals(AppConfig.getPaywallDescription(), overlay.tvRestrictedMessage.text.toString())
        assertEquals(View.GONE, overlay.btnSignIn.visibility)

        // With the profile's paywallType set to hard, the sign-in button is expected to show.
        val profile = JsonParser.parseString(Prefs.getProfile()).asJsonObject
        profile.addProperty("paywallType", "hard")
        Prefs.setProfile(profile.toString())
        activity.onBackPressed()
        assertTrue(vm.showPaywallIfNeeded(card))
        idle()
        assertEquals(View.VISIBLE, overlay.clRestricted.visibility)
        assertEquals(View.VISIBLE, overlay.btnSignIn.visibility)

        // A subscribed user is expected never to be stopped. The flag is reset in finally because
        // it is shared state that would affect later tests.
        UserProfile.subscribed = true
        try {
            assertFalse(vm.showPaywallIfNeeded(card))
        } finally {
            UserProfile.subscribed = false
        }
    }

    @Test
    fun liveEntryShowsIndicatorPastOneHidesIt() {
        start()
        val indicator = activity.binding.tvLiveVideo
        idleUntil { indicator.visibility == View.VISIBLE } // "Live Coverage" runs until 2099
        // Only the first entry is kept, and it has ended. Checking at the current time is expected
        // to hide the indicator.
        vm.liveSchedule = vm.liveSchedule.take(1) // "Morning Newscast", past
        vm.checkLiveVideo(System.currentTimeMillis())
        idle()
        assertEquals(View.GONE, indicator.visibility)
    }
}
