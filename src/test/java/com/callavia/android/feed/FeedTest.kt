/*
 * Exercises the home and section feeds, the weather blocks and the weather settings in a started
 * app. The helpers find a fragment's RecyclerView by tag once its adapter is set. They scroll the
 * home feed and wait until a holder is laid out at a position, read the counter of a ViewPager2's
 * current page, and read the message of a DialogFragment's AlertDialog. Weather follows the zip
 * code stored in Prefs. The tests change that zip code and rebind adapter items to check that
 * blocks follow the new data. Expected temperatures and alert counts are those of the server's
 * data for each zip code.
 */
package com.callavia.android.feed

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.R
import com.callavia.android.appsetup.config.SectionConfig
import com.callavia.android.databinding.FragmentManageWeatherBinding
import com.callavia.android.db.Prefs
import com.callavia.android.feed.viewholders.CardsViewHolder
import com.callavia.android.feed.viewholders.WeatherAlertSliderViewHolder
import com.callavia.android.feed.viewholders.WeatherAlertViewHolder
import com.callavia.android.feed.viewholders.WeatherCurrentViewHolder
import com.callavia.android.idleUntil
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * Set at the start of each test by startApp; every helper below reads it, so none may run
     * before that.
     */
    private lateinit var activity: MainActivity

    /** The feed list of the fragment tagged [tag], once loaded. */
    private fun MainActivity.feed(tag: String) =
        (supportFragmentManager.findFragmentByTag(tag)?.view as? RecyclerView)?.takeIf { it.adapter != null }

    /**
     * A new holder is created for each item's view type and only its class name is kept. The list
     * therefore shows the type-to-holder mapping without scrolling or binding any item.
     */
    private fun RecyclerView.holders() = (0 until adapter!!.itemCount).map {
        adapter!!.createViewHolder(this, adapter!!.getItemViewType(it))::class.java.simpleName
    }

    /** The home feed's block at [position], laid out. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> block(position: Int): T {
        // Scrolling comes first because a holder exists only for a position that is laid out. The
        // second wait lets layout place the holder there.
        idleUntil { activity.feed("home")?.apply { scrollToPosition(position) } != null }
        idleUntil { activity.feed("home")!!.findViewHolderForAdapterPosition(position) != null }
        // The unchecked cast means a wrong type parameter fails only where the caller uses the
        // holder.
        return activity.feed("home")!!.findViewHolderForAdapterPosition(position) as T
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView, its first child. The counter is read
     * from the current page's holder and is null while that page is not laid out.
     */
    private fun ViewPager2.count() = (getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(currentItem)
        ?.itemView?.findViewById<TextView>(R.id.tvCount)?.string()

    private fun TextView.string() = text.toString()

    /** The message of the dialog tagged [tag], once up. */
    private fun dialogMessage(tag: String): String {
        idleUntil { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        // The dialog must be an AlertDialog; its message is shown in the view with
        // android.R.id.message.
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        return dialog.findViewById<TextView>(android.R.id.message)!!.string()
    }

    /** The home feed's blocks get their style's holder; a section's feed loads by its id. */
    @Test
    fun homeAndSectionFeeds() {
        activity = startApp().get()
        idleUntil { activity.feed("home") != null }
        // The holders must match the server's home feed blocks in order, one per block, each
        // chosen by the block's style.
        assertEquals(
            listOf("Cards", "Cards", "WeatherCurrent", "WeatherAlertSlider", "Cards", "WeatherAlert")
                .map { it + "ViewHolder" },
            activity.feed("home")!!.holders()
        )
        // Block's ad rules: a cards block takes the banner, pinned content does not.
        assertEquals(View.VISIBLE, block<CardsViewHolder>(4).binding.includeAd.root.visibility)
        assertEquals(View.GONE, block<CardsViewHolder>(0).binding.includeAd.root.visibility)
        // A card tap opens its asset.
        block<CardsViewHolder>(4).binding.rvCards.getChildAt(0).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("webkit") != null }
        // The opened screen is expected to receive the asset's URL as its "url" argument.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("webkit")!!.requireArguments()
            .getString("url")!!.endsWith("/a3.html"))

        // Opening "section" with an id loads that section's feed, after which SectionConfig holds
        // that section's config, whose first feed entry is checked.
        ViewModelProvider(activity)[MainViewModel::class.java].openFragment("section", "sports")
        idleUntil { activity.feed("section") != null }
        assertEquals(listOf("CardsViewHolder"), activity.feed("section")!!.holders())
        assertEquals("Scores", SectionConfig.getAssetFeed()[0].title)
    }

    /** The zip code's weather in the action bar and blocks; the slider counts and wraps; an alert opens. */
    @Test
    fun weatherAndAlerts() {
        activity = startApp().get()
        // The temperature arrives after the weather call, so it is awaited before the other checks
        // read the weather.
        idleUntil { activity.actionbarBinding.tvTemperature.string() == "72°" }
        assertEquals("\u2600", activity.actionbarBinding.tvWeatherIcon.string())
        val current = block<WeatherCurrentViewHolder>(2).binding
        assertEquals(listOf("72°", "Riverton, IA", "H:80° L:61°"),
            listOf(current.tvTemperature, current.tvLocation, current.tvHiLo).map { it.string() })

        val slider = block<WeatherAlertSliderViewHolder>(3).binding
        // The slider is expected to start on the first of three alerts.
        idleUntil { slider.vpAlerts.count() == "1/3" }
        assertEquals("3 Weather Alerts", slider.tvTitle.string())
        // Setting item 0 is expected to move the pager to item 3, where the counter reads 3/3, so
        // moving back from the first alert wraps to the last.
        slider.vpAlerts.setCurrentItem(0, false)
        idleUntil { slider.vpAlerts.currentItem == 3 && slider.vpAlerts.count() == "3/3" }

        val list = block<WeatherAlertViewHolder>(5).binding.rvCards
        idleUntil { list.childCount == 3 }
        list.getChildAt(0).performClick()
        val message = dialogMessage("weather_alert")
        // The message is passed as the failure text, so a mismatch shows the whole dialog message.
        assertTrue(message, message.startsWith("Details for Heat Advisory.") && "12/12/26" in message)
    }

    /** Alert blocks bound again follow the new alerts: shown again after none, the slider wrapping by the new count. */
    @Test
    fun alertBlocksBoundAgain() {
        activity = startApp().get()
        val holder = block<WeatherAlertSliderViewHolder>(3)
        val slider = holder.binding
        idleUntil { slider.vpAlerts.count() == "1/3" }
        // The zip code is passed as the payload of notifyItemChanged, so the adapter binds the
        // existing holder again; the assertSame check below relies on this.
        fun bindAgain(position: Int, zip: String) {
            Prefs.setZipcode(zip)
            activity.feed("home")!!.adapter!!.notifyItemChanged(position, zip)
        }
        // This zip code has no alerts, so the slider is expected to hide.
        bindAgain(3, "73344")
        idleUntil { slider.vpAlerts.visibility == View.GONE }
        // This zip code has two alerts, so the slider must show again and count from 1/2.
        bindAgain(3, "73309")
        idleUntil { slider.vpAlerts.visibility == View.VISIBLE && slider.vpAlerts.count() == "1/2" }
        assertSame(holder, activity.feed("home")!!.findViewHolderForAdapterPosition(3))
        slider.vpAlerts.setCurrentItem(0, false)
        // Wrapping follows the new count: setting item 0 now leads to item 2 instead of 3.
        idleUntil { slider.vpAlerts.currentItem == 2 }
        // Two seconds of looper time pass before the read, and the counter is expected still to
        // show 2/2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("2/2", slider.vpAlerts.count())

        val list = block<WeatherAlertViewHolder>(5).binding.rvCards
        idleUntil { list.adapter?.itemCount == 2 }
        // The alert list is expected to follow the same rules: hidden with no alerts, and shown
        // again with the two new ones.
        bindAgain(5, "73344")
        idleUntil { list.visibility == View.GONE }
        bindAgain(5, "73309")
        idleUntil { list.visibility == View.VISIBLE && list.adapter?.itemCount == 2 }
    }

    /** A zip code saved in ManageWeatherFragment reloads the weather (no alerts: block hidden); the location
     * request ends in unable_to_get_location (no Play services). */
    @Test
    fun zipCodeAndLocation() {
        activity = startApp().get()
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        viewModel.openFragment("manageweather")
        var view: View? = null
        idleUntil { view = activity.supportFragmentManager.findFragmentByTag("manageweather")?.view; view != null }
        val manage = FragmentManageWeatherBinding.bind(view!!)
        manage.etZip.setText("73344")
        manage.btnSave.performClick()
        // Saving is expected to store the zip code and reload the action bar's weather for it.
        idleUntil { activity.actionbarBinding.tvTemperature.string() == "35°" }
        assertEquals("\u2744", activity.actionbarBinding.tvWeatherIcon.string()) // light snow
        assertEquals("73344", Prefs.getZipcode())

        // Granting the permission lets the tap get past the permission check and reach the
        // location request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        manage.btnLocation.performClick()
        assertEquals(activity.getString(R.string.unable_to_get_location), dialogMessage("simple_message"))

        viewModel.openFragment("home")
        val slider = block<WeatherAlertSliderViewHolder>(3).binding
        // The saved zip code has no alerts, so the home feed's slider and its title are expected
        // to be hidden.
        idleUntil { slider.vpAlerts.visibility == View.GONE }
        assertEquals(View.GONE, slider.tvTitle.visibility)
    }
}
