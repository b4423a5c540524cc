/*
 * Robolectric tests of the search screen against the stub server's data/search.json, checked
 * through the count line "N results found, M shown". They cover paging, a type limit from the
 * profile, a blank search from an untitled tab, a type chip and query kept across another screen,
 * no results, a server error and voice input. open starts the app, applies any setup, opens search
 * through MainViewModel and returns the fragment once shownSearch sees its view.
 */
package com.callavia.android.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.db.Prefs
import com.callavia.android.idleUntil
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.search.ui.SearchFragment
import com.callavia.android.selectTab
import com.callavia.android.startApp
import com.callavia.android.startServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private lateinit var activity: MainActivity

    /** Starts the app, runs [before], then opens search for [query] through the main view model. */
    private fun open(query: String, before: () -> Unit = {}): SearchFragment {
        activity = startApp().get()
        // Runs before the screen opens, so profile or server changes are in place when the first
        // search is made.
        before()
        ViewModelProvider(activity)[MainViewModel::class.java].openFragment("search", query)
        return shownSearch()
    }

    /** The search screen once its view is up. */
    private fun shownSearch(): SearchFragment {
        var fragment: SearchFragment? = null
        idleUntil {
            fragment = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().firstOrNull()
            fragment?.view != null
        }
        return fragment!!
    }

    private fun expectCount(fragment: SearchFragment, text: String) {
        // A timeout from idleUntil is swallowed so that the assertion reports the expected and the
        // actual text.
        runCatching { idleUntil { fragment.binding.tvCount.text.toString() == text } }
        assertEquals(text, fragment.binding.tvCount.text.toString())
    }

    @Test
    fun listsResultsAndAppendsTheNextPageOnScroll() {
        val fragment = open("")
        // A blank query matches 7 items, and the server returns 5 per page.
        expectCount(fragment, "7 results found, 5 shown")
        // Scrolling to the last shown row loads page 2, which holds the remaining 2 items.
        fragment.binding.rvSearchItems.scrollToPosition(4)
        expectCount(fragment, "7 results found, 7 shown")
    }

    @Test
    fun singleTypeConfigurationSearchesThatType() {
        val fragment = open("") {
            val profile = JsonParser.parseString(Prefs.getProfile()).asJsonObject
            profile.getAsJsonObject("customization").addProperty("assetTypes", "videos_only")
            Prefs.setProfile(profile.toString())
        }
        expectCount(fragment, "2 results found, 2 shown")
    }

    @Test
    fun untitledSearchTabRunsABlankSearch() {
        startApp()
        val profile = JsonParser.parseString(Prefs.getProfile()).asJsonObject
        profile.getAsJsonArray("tabs").map { it.asJsonObject }.single { it["type"].asString == "search" }.addProperty("title", "")
        Prefs.setProfile(profile.toString())
        // A second activity is built after the profile edit so that it reads the edited tabs. The
        // finally block tears it down.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            activity = controller.get()
            activity.selectTab("search")
            expectCount(shownSearch(), "7 results found, 5 shown")
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun typeChipRerunsTheQueryAndBothStayAfterAnotherScreen() {
        val fragment = open("budget")
        expectCount(fragment, "1 results found, 1 shown")
        fragment.binding.rvAssetTypes.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The chip at position 2 sets the type to video, as asserted below. With no match, the
        // count line leaves out the shown part.
        expectCount(fragment, "0 results found")
        fragment.binding.searchView.setQuery("storm", true)
        expectCount(fragment, "1 results found, 1 shown")
        ViewModelProvider(activity)[MainViewModel::class.java].openFragment("manageweather")
        idleUntil { fragment.view == null }
        activity.onBackPressed()
        idleUntil { fragment.view != null }
        // Drains the main looper so that the restored screen has settled before its state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("video", fragment.viewModel.selectedType)
        assertEquals("storm", fragment.binding.searchView.query.toString())
        assertEquals(false, fragment.viewModel.isLoading.value)
        expectCount(fragment, "1 results found, 1 shown")
    }

    @Test
    fun queryWithoutResultsShowsTheTotalAlone() {
        expectCount(open("zebra"), "0 results found")
    }

    @Test
    fun serverErrorShowsTheMessageDialog() {
        try {
            // Points the app at a loopback port that the stub server does not use, so the search
            // request fails.
            val fragment = open("storm") { System.setProperty("callavia.server", "http://127.0.0.1:1") }
            idleUntil { fragment.childFragmentManager.fragments.any { it is DialogSimpleMessage } }
        } finally {
            startServer() // points the app at the server again
        }
    }

    @Test
    fun voiceResultRunsItsText() {
        val fragment = open("")
        expectCount(fragment, "7 results found, 5 shown")
        fragment.binding.ivSpeak.performClick()
        val results = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("storm"))
        // Delivers the recognizer's result to the activity for the request that the mic tap
        // started. receiveResult needs a started intent with this action.
        shadowOf(activity).receiveResult(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK, results)
        expectCount(fragment, "3 results found, 3 shown")
    }
}
