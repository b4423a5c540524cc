/*
 * Hosts the app's main screen: a tab bar and one content container whose fragment is swapped by
 * tab taps, deep links, EventBus link events and navigation requests from MainViewModel LiveData.
 * Navigation runs through setFragmentByTag and the two setFragment overloads. They pick a tab or
 * build a fragment by string tag, manage the back stack, then rebuild the custom action bar in
 * updateUI. A mini audio bar follows AudioPlayer state through a listener, and the view model also
 * drives paywall overlays, weather in the action bar and location lookups. Startup runs the
 * consent flow that gates Mobile Ads initialization and an app-open ad, and the action bar is
 * bound before the tab bar because opening the first tab writes to it.
 */
package com.callavia.android.mainactivity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.content.res.ColorStateList
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.location.LocationServices
import com.google.android.material.tabs.TabLayout
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.segment.analytics.kotlin.core.compat.Builders
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.appsetup.config.MonetizationConfig
import com.callavia.android.appsetup.config.NavigationConfig
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.appsetup.model.TabSettings
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.databinding.ActionbarBinding
import com.callavia.android.databinding.ActivityMainBinding
import com.callavia.android.db.Prefs
import com.callavia.android.eedition.ui.EEditionFragment
import com.callavia.android.feed.fragments.HomeFragment
import com.callavia.android.feed.fragments.SectionFeedFragment
import com.callavia.android.feed.model.Card
import com.callavia.android.mainactivity.fragment.DialogAudioPlayer
import com.callavia.android.mainactivity.fragment.ManageAccountFragment
import com.callavia.android.mainactivity.fragment.ManageWeatherFragment
import com.callavia.android.mainactivity.fragment.NotificationsListFragment
import com.callavia.android.mainactivity.fragment.ProfileFragment
import com.callavia.android.mainactivity.fragment.TextSettingFragment
import com.callavia.android.mainactivity.fragment.WebkitFragment
import com.callavia.android.mediaplayer.AudioNotification
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.mediaplayer.LiveVideoPlayer
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.onboarding.fragment.ReadingExperienceFragment
import com.callavia.android.search.model.Author
import com.callavia.android.search.ui.AuthorActivity
import com.callavia.android.search.ui.ForYouFragment
import com.callavia.android.search.ui.FragmentForYouSection
import com.callavia.android.search.ui.SearchFragment
import com.callavia.android.search.ui.TopicsListFragment
import com.callavia.android.sections.fragments.ArticleHistoryFragment
import com.callavia.android.sections.fragments.BookmarksFragment
import com.callavia.android.sections.fragments.FavoritesFragment
import com.callavia.android.sections.fragments.SectionsFragment
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.user.launchLoginFlow
import com.callavia.android.user.launchSubscribeFlow
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.PromptUtil
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.getAdRequest
import com.callavia.android.utilities.showBannerAd
import com.callavia.android.utilities.isNagPaywall
import com.callavia.android.utilities.openAsset
import com.callavia.android.utilities.openSectionTopic
import com.callavia.android.utilities.showUpgradeMessage
import com.callavia.android.utilities.showPaywall
import com.callavia.android.utilities.showMeterMessage
import com.callavia.android.utilities.setProgressAnimation
import com.callavia.android.utilities.hideKeyboard
import com.callavia.android.utilities.WeatherUtil
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hilt entry point; the view model comes from viewModels() and is shared by every observer and
 * click handler below.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    
    lateinit var binding: ActivityMainBinding
    private val viewModel: MainViewModel by viewModels()
    /**
     * Set when the audio bar is tapped so the open player dialog can be dismissed when a paywall
     * blocks a new audio card.
     */
    private var audioPlayerDialog: DialogAudioPlayer? = null
    /**
     * Bound only in setupActionBar, and only when an action bar exists; updateUI,
     * setHomeScreenIcons, updateWeatherIcon and onResume read it afterwards.
     */
    lateinit var actionbarBinding: ActionbarBinding
    /**
     * Tag of the fragment last placed in frMain; goBack checks it for the reading experience
     * screen.
     */
    private var currentFragmentTag = ""

    /**
     * Registered as a field because permission launchers must be registered before the activity
     * starts; a denied request does nothing.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            findUserLocation()
        }
    }

    /**
     * Indicates whether the Google Mobile Ads SDK initialization has already been started.
     *
     * This is a thread-safe boolean where:
     * - `true` means the SDK has been initialized
     * - `false` means the SDK has not been initialized
     */
    private var isMobileAdsInitializeCalled = AtomicBoolean(false)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Consent is requested first; the ads SDK starts only from the consent callback once ads
        // are allowed.
        requestUserConsent()

        // Must run before setupTabBar, because opening the first tab calls updateUI, which writes
        // to actionbarBinding.
        setupActionBar()
        binding.tabLayout.setTabTextColors(getTabIconColorStateList())
        binding.tabLayout.setTabIconTint(getTabIconColorStateList())
        binding.tabLayout.setBackgroundColor(CustomizationConfig.getTabBarBackgroundColor())
        binding.includeAd.showBannerAd(AppConfig.getTopicAdUnit())
        setupTabBar()
        // The live video badge returns to home and starts the live video sound.
        binding.tvLiveVideo.setOnClickListener {
            viewModel.openFragment("home")
            LiveVideoPlayer.playLiveVideoSound()
        }
        setObservers()

        // A deep link in the launch intent is opened first, then reported as a Segment track event
        // whose properties carry the URL.
        if (intent.hasExtra("link_data")) {
            openLink(intent.getStringExtra("link_data"))

            val properties = Builders.buildJsonObject {
                it.put("url", intent.getStringExtra("link_data"))
            }
            val message = Builders.buildJsonObject {
                it.put("userId", UserProfile.getUserId())
                it.put("type", "track")
                it.put("event", "Deep Link Opened")
                it.put("properties", properties)
            }

            AnalyticsCollector.sendSegmentEvent("Deep Link Opened", message)
        }

        // Notification launches carry an asset id or a url; either case hands all extras to
        // openAssetFromNotification.
        if (intent.hasExtra("asset_id") || intent.hasExtra("url")) {
            openAssetFromNotification(intent.extras)
        }

        // Reports action 0 to PromptUtil on every creation.
        PromptUtil.actionTriggered(0, this)
    }

    /**
     * Maps an app link to a screen. ProfileConfig resolves the link to an action name, and null
     * links or links it cannot resolve are ignored. Several actions take their argument from the
     * text after the last '/' or '='; for example a link ending in "?id=42" opens asset "42" for
     * the "asset" action. Action strings not listed here fall through and do nothing.
     */
    private fun openLink(link: String?) {
        if (link == null) return
        val action = ProfileConfig.getAppLinkingAction(link) ?: return

        when (action) {
            "select_sections" -> viewModel.openFragment("favorites")
            "select_push" -> viewModel.openFragment("notificationslist")
            "select_topics" -> viewModel.openFragment("topicslist")
            "search" -> {
                // A link ending in "search" opens an empty search; otherwise the last path segment
                // becomes the query, so a link ending "/search/storms" searches for "storms".
                if (link.endsWith("search")) viewModel.openFragment("search")
                else viewModel.openFragment("search", link.substring(link.lastIndexOf("/") + 1))
            }
            "sign-in" -> launchLoginFlow(this, "profile")
            "subscribe" -> launchSubscribeFlow(this, "profile")
            "notifications" -> viewModel.openFragment("notificationslist")
            "follow_author" -> AuthorActivity.launchNewInstance(this,
                Author(link.substring(link.lastIndexOf("=") + 1)))
            "edition_publications" -> viewModel.openFragment("eedition")
            "asset" -> openAsset(this, link.substring(link.lastIndexOf("=") + 1),
                "article", "app_link")
            "section" -> {
                // Section links are matched by the whole link, section_name links by the text
                // after the last '='; an unmatched section opens nothing.
                val section = ProfileConfig.getSectionTopicByUrl(link)
                if (section != null) openSectionTopic(section, this)
            }
            "section_name" -> {
                val name = link.substring(link.lastIndexOf("=") + 1)
                val section = ProfileConfig.getSectionTopicByTitle(name)
                if (section != null) openSectionTopic(section, this)
            }
            "register" -> launchLoginFlow(this, "subscription_new_account")
            "content" -> openAsset(this, link.substring(link.lastIndexOf("/") + 1),
                "article", "app_link")
        }
    }

    /**
     * Connects the view model's LiveData to the UI: live badge, audio bar, navigation requests,
     * location updates and paywall overlays.
     */
    private fun setObservers() {
        viewModel.showLiveVideo.observe(this) {
            // The badge shows only when the view model reports live video and the profile does not
            // hide the indicator.
            binding.tvLiveVideo.visibility = if (it && !ProfileConfig.hideLiveIndicator())
                View.VISIBLE else View.GONE
        }
        viewModel.audioCardPlaying.observe(this) {
            if (it != null) {
                setAudio(it)
            }
        }
        viewModel.showFragment.observe(this) { pair ->
            if (pair != null) {
                // The request is acknowledged to the view model before navigating; null pairs are
                // skipped.
                viewModel.fragmentShown()
                setFragmentByTag(pair.first, pair.second)
            }
        }
        viewModel.shouldUpdateLocation.observe(this) {
            if (it) {
                // Same order for location: the flag is reported handled, then the permission check
                // and lookup run.
                viewModel.locationUpdated()
                updateLocation()
            }
        }
        // No access with a nag paywall shows an upgrade message, no access otherwise shows the
        // full paywall, and access with a non-empty message shows the meter message; access
        // without a message shows nothing. paywallShown is reported in all four cases.
        viewModel.showPaywall.observe(this) { pair ->
            pair?.let { (result, card) ->
                if (!result.access) {
                    if (result.isNagPaywall()) {
                        binding.clRestricted.showUpgradeMessage(result, card.uuid)
                    }
                    else binding.clRestricted.showPaywall(result, card.uuid, true)
                }
                else if (!result.message.isNullOrEmpty()) {
                    binding.clRestricted.showMeterMessage(result)
                }
                viewModel.paywallShown()
            }
        }
    }

    /**
     * Starts playback of an audio card in the mini bar. Any current player is released first, and
     * if the view model shows a paywall for the card, the open player dialog is dismissed and
     * nothing plays. Otherwise the bar is filled from the card and a progress animation runs on
     * the play button until the player reports ready. A listener then keeps the bar, the
     * notification and the next-card queue in step with the player.
     */
    private fun setAudio(card: Card) {
        AudioPlayer.releasePlayer()
        if (viewModel.showPaywallIfNeeded(card)) {
            // A failing dismiss only prints the stack trace; the reference is cleared only when
            // dismiss returns normally.
            try {
                audioPlayerDialog?.dismiss()
                audioPlayerDialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        binding.rlAudio.visibility = View.VISIBLE
        binding.rlAudio.setBackgroundColor(CustomizationConfig.blockBackgroundColor)
        binding.tvAudioTitle.text = card.title
        binding.tvAudioTitle.setTextColor(CustomizationConfig.blockTextColor)
        // Cards without a thumbnail fall back to the bundled audio background.
        if (card.thumbnail.isNotEmpty()) {
            Picasso.get().load(card.thumbnail)
                .into(binding.ivAudioThumb)
        } else {
            binding.ivAudioThumb.setImageResource(R.drawable.audio_bg)
        }
        binding.ivAudioPlay.setProgressAnimation()

        AudioPlayer.setAudioCard(card, this)
        // Callbacks that touch views go through runOnUiThread, so they run on the main thread
        // whichever thread the player calls from.
        AudioPlayer.addListener(object: AudioPlayer.PlayerListener {

            override fun onReady() {
                AudioNotification.createNotification(this@MainActivity, true, card.title)
                runOnUiThread {
                    // After 100 ms the loading animation is cleared and the bar switches to its
                    // playing state.
                    binding.ivAudioPlay.postDelayed({
                        binding.ivAudioPlay.clearAnimation()
                        resumePlayer()
                    }, 100)

                    binding.ivAudioPlay.setOnClickListener {
                        AudioPlayer.togglePlayer()
                    }
                    binding.rlAudio.setOnClickListener {
                        // Tapping the bar opens the full player dialog and keeps its reference for
                        // later dismissal.
                        audioPlayerDialog = DialogAudioPlayer().also { it.show(supportFragmentManager, "dialog") }
                    }
                }
            }

            override fun onCompleted() {
                // When a track ends, the view model is asked to play the next card.
                viewModel.playNextCard()
            }

            override fun onPaused() {
                runOnUiThread { pausePlayer() }
            }

            override fun onResumed() {
                runOnUiThread { resumePlayer() }
            }

            override fun onNotificationDismissed() {
                AudioNotification.dismissNotification(this@MainActivity)
            }

            // A released player hides the bar and removes its notification.
            override fun onReleased() {
                runOnUiThread { closePlayer() }
            }
        })
    }

    /**
     * While paused, the secondary button always closes the player, whatever cards remain, and the
     * notification is rebuilt with false as its flag and an empty title.
     */
    private fun pausePlayer() {
        binding.ivAudioPlay.setImageResource(R.drawable.ic_play)
        binding.ivAudioNext.setImageResource(R.drawable.close_icon)
        binding.ivAudioNext.setOnClickListener {
            AudioPlayer.releasePlayer()
        }
        AudioNotification.createNotification(this, false, "")
    }

    /**
     * While playing, the secondary button shows next when the view model has more cards and close
     * otherwise. The check runs again on each tap, so the action follows the queue even if it
     * changes after this call.
     */
    private fun resumePlayer() {
        binding.ivAudioPlay.setImageResource(R.drawable.ic_pause)
        binding.ivAudioNext.setImageResource(
            if (viewModel.hasMoreAudioCards()) R.drawable.ic_next_song
            else R.drawable.close_icon
        )
        binding.ivAudioNext.setOnClickListener {
            if (viewModel.hasMoreAudioCards()) viewModel.playNextCard()
            else AudioPlayer.releasePlayer()
        }
        AudioNotification.createNotification(this, true, "")
    }

    /**
     * The click listener is removed so the bar, when shown again for a new card before onReady,
     * cannot open the dialog.
     */
    private fun closePlayer() {
        binding.rlAudio.visibility = View.GONE
        binding.rlAudio.setOnClickListener(null)
        AudioNotification.dismissNotification(this@MainActivity)
    }

    /**
     * Rebuilds the tabs from NavigationConfig, clearing old tabs and listeners first so it can run
     * again; goBack uses it to leave the reading experience.
     */
    private fun setupTabBar() {
        binding.tabLayout.removeAllTabs()
        binding.tabLayout.clearOnTabSelectedListeners()

        // Types addTab does not recognize are dropped, so the tab count can be smaller than the
        // configured list.
        for (tab in NavigationConfig.getTabs()) {
            addTab(tab)
        }
        // A single tab hides the bar entirely.
        binding.tabLayout.visibility =
            if (binding.tabLayout.tabCount > 1) View.VISIBLE else View.GONE
        binding.tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        // Listeners are attached after the tabs. TabLayout selects the first added tab by itself,
        // and with no listener yet that selection opens nothing, so the first tab is opened
        // explicitly at the end.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab's content description carries its argument, such as a section id, a url
                // or a search query, into createFragment.
                val fragment = createFragment(
                    tab.tag.toString(),
                    tab.contentDescription?.toString() ?: ""
                )
                setFragment(fragment, tab.tag.toString())
            }
            // Tapping the selected tab again builds a fresh fragment, resetting that screen.
            override fun onTabReselected(tab: TabLayout.Tab) {
                val fragment = createFragment(
                    tab.tag.toString(),
                    tab.contentDescription?.toString() ?: ""
                )
                setFragment(fragment, tab.tag.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        binding.tabLayout.getTabAt(0)?.let {
            val fragment = createFragment(
                it.tag.toString(),
                it.contentDescription?.toString() ?: ""
            )
            setFragment(fragment, it.tag.toString())
        }
    }

    /**
     * Maps a navigation tag to a new fragment, converting args to a string where the fragment
     * needs one. For example "section" with args "12" builds a SectionFeedFragment for
     * SectionTopic("12", type = "section"). "sectionfeed" needs a SectionTopic object and
     * otherwise falls back to the section list. Any unknown tag yields HomeFragment.
     */
    private fun createFragment(tag: String, args: Any = Unit): Fragment {
        return when(tag) {
            "home" -> HomeFragment()
            "foryou" -> ForYouFragment()
            "foryousection" -> FragmentForYouSection.newInstance(args.toString())
            "section" -> SectionFeedFragment.newInstance(SectionTopic(args.toString(), type = "section"))
            "sectionfeed" -> if (args is SectionTopic) SectionFeedFragment.newInstance(args)
                else SectionsFragment()
            "eedition" -> EEditionFragment()
            "sections" -> SectionsFragment()
            "articlehistory" -> ArticleHistoryFragment()
            "webkit" -> WebkitFragment.newInstance(args.toString())
            "topicslist" -> TopicsListFragment()
            "profile" -> ProfileFragment()
            "search" -> {
                // Non-string args give an empty query.
                SearchFragment.newInstance(args as? String ?: "")
            }
            "notificationslist" -> NotificationsListFragment()
            "favorites" -> FavoritesFragment()
            "manageaccount" -> ManageAccountFragment()
            "manageweather" -> ManageWeatherFragment()
            "textsettings" -> TextSettingFragment()
            "readingexperience" -> ReadingExperienceFragment()
            "saved" -> BookmarksFragment()
            else -> HomeFragment()
        }
    }

    /**
     * Turns a configured tab type into a TabLayout tab whose tag names the fragment and whose
     * content description holds its argument. An e-edition tab with a url becomes a webkit tab
     * showing that url, and "for_you" is an alias of "foryou". Unrecognized types return without
     * adding a tab.
     */
    private fun addTab(tab: TabSettings) {
        val tabItem = binding.tabLayout.newTab()
        when(tab.type) {
            "home" -> tabItem.setTag("home").setText(tab.title)
                .setIcon(tab.icon).setContentDescription(tab.sectionId)
            "sections" -> tabItem.setTag("sections").setText(tab.title).setIcon(tab.icon)
            "eedition" -> {
                if (tab.url.isNotEmpty()) {
                    tabItem.setTag("webkit").setText(tab.title)
                        .setIcon(tab.icon).setContentDescription(tab.url)
                } else {
                    tabItem.setTag("eedition").setText(tab.title).setIcon(tab.icon)
                }
            }
            "profile" -> tabItem.setTag("profile").setText(tab.title).setIcon(tab.icon)
            "section" -> tabItem.setTag("section").setText(tab.title)
                .setIcon(tab.icon).setContentDescription(tab.sectionId)
            "search" -> tabItem.setTag("search").setText(tab.title).setIcon(tab.icon)
            "webkit" -> tabItem.setTag("webkit").setText(tab.title)
                .setIcon(tab.icon).setContentDescription(tab.url)
            "foryou", "for_you" -> tabItem.setTag("foryou").setText(tab.title).setIcon(tab.icon)
            "saved" -> tabItem.setTag("saved").setText(tab.title).setIcon(tab.icon)
            else -> return
        }
        if (tabItem.tag != null) binding.tabLayout.addTab(tabItem)
    }

    /**
     * Opens a tab by selecting it, and the selection listener then builds the fragment. Only the
     * search tab stores the description, which becomes its query. Selecting the already selected
     * tab goes through onTabReselected and still rebuilds the screen.
     */
    private fun setFragment(tab: TabLayout.Tab, description: String) {
        if ("${tab.tag}" == "search") {
            tab.contentDescription = description
        }
        tab.select()
    }

    /**
     * Prefers an existing tab with the same tag, so "search" selects the search tab when one
     * exists. Otherwise the fragment is built directly, as for "topicslist" with no matching tab,
     * and setFragment pushes it on the back stack when NavigationConfig reports no tab for it.
     */
    private fun setFragmentByTag(tag: String, args: Any = Unit) {
        for (i in 0 until binding.tabLayout.tabCount) {
            if (binding.tabLayout.getTabAt(i)?.tag == tag) {
                setFragment(binding.tabLayout.getTabAt(i)!!, args.toString())
                return
            }
        }
        setFragment(createFragment(tag, args), tag)
    }

    /**
     * Replaces the content and keeps the back stack shallow. Tags NavigationConfig does not list
     * as tabs are pushed under the name "main", while tab tags first pop every back stack entry,
     * so a tab sits at the root. Any playing video is released before the swap.
     */
    private fun setFragment(fragment: Fragment, tag: String) {
        VideoPlayer.releasePlayer()
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frMain, fragment, tag)
            if (!NavigationConfig.tabExists(tag)) {
                addToBackStack("main")
            }
            else {
                // The pops run synchronously inside the builder, before commit, so the replace is
                // applied to an empty back stack.
                while (supportFragmentManager.backStackEntryCount > 0)
                    supportFragmentManager.popBackStackImmediate()
            }
        }.commit()

        // goBack reads this tag later.
        currentFragmentTag = tag
        updateUI(tag)
    }

    /**
     * Resets the action bar for the screen with the given tag. All optional icons are hidden, then
     * added back by rule. The tab bar hides when there is at most one tab and on the reading
     * experience and section feed screens. Non-tab screens get a back arrow, "foryou" gets an
     * action that opens the topics list and "home" gets weather and search. Last,
     * setProfileIconIfNeeded may take over the same left button, replacing the search icon on
     * home.
     */
    private fun updateUI(tag: String) {
        removeActionMenuItems()
        binding.tabLayout.visibility = if (binding.tabLayout.tabCount <= 1
            || tag == "readingexperience" || tag == "sectionfeed") View.GONE
            else View.VISIBLE

        if (!NavigationConfig.tabExists(tag)) {
            actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
            actionbarBinding.ivBackImgTop.setImageResource(R.drawable.back_detail_page)
            actionbarBinding.ivBackImgTop.setOnClickListener { goBack() }
        }

        if (tag == "foryou") {
            setActionMenuItem {
                viewModel.openFragment("topicslist")
            }
        }
        else if (tag == "home") {
            setHomeScreenIcons()
        }

        setProfileIconIfNeeded(tag)
    }

    private fun setActionMenuItem(listener: View.OnClickListener) {
        actionbarBinding.ivAction.visibility = View.VISIBLE
        actionbarBinding.ivAction.setOnClickListener(listener)
    }

    /**
     * Weather shows only when the weather bug is enabled and opens the weather topic when tapped;
     * the search icon uses the same left button that non-tab screens use for back.
     */
    private fun setHomeScreenIcons() {
        if (ProfileConfig.isWeatherBugEnabled()) {
            actionbarBinding.llWeather.visibility = View.VISIBLE
            actionbarBinding.llWeather.setOnClickListener {
                openSectionTopic(ProfileConfig.getWeatherTopic(), this)
            }
            updateWeatherIcon()
        }
        if (!CustomizationConfig.isSearchDisabled()) {
            actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
            actionbarBinding.ivBackImgTop.setImageResource(R.drawable.ic_tab_search)
            actionbarBinding.ivBackImgTop.setOnClickListener {
                viewModel.openFragment("search")
            }
        }
    }

    /**
     * Puts a profile shortcut on one screen when profile has no tab of its own: the first of home,
     * sections, eedition and foryou that exists as a tab. For example, with home and sections tabs
     * but no profile tab, only home shows it. When a profile tab exists, nothing is added.
     */
    private fun setProfileIconIfNeeded(tag: String) {
        if (NavigationConfig.tabExists("profile")) {}
        else if (NavigationConfig.tabExists("home")) {
            if (tag == "home") setProfileIcon()
        } else if (NavigationConfig.tabExists("sections")) {
            if (tag == "sections") setProfileIcon()
        } else if (NavigationConfig.tabExists("eedition")) {
            if (tag == "eedition") setProfileIcon()
        } else if (NavigationConfig.tabExists("foryou")) {
            if (tag == "foryou") setProfileIcon()
        }
    }

    private fun setProfileIcon() {
        actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
        actionbarBinding.ivBackImgTop.setImageResource(R.drawable.ic_tab_profile)
        actionbarBinding.ivBackImgTop.setOnClickListener {
            viewModel.openFragment("profile")
        }
    }

    /**
     * Hides the three optional controls; the header logo stays.
     */
    private fun removeActionMenuItems() {
        actionbarBinding.ivAction.visibility = View.GONE
        actionbarBinding.ivBackImgTop.visibility = View.GONE
        actionbarBinding.llWeather.visibility = View.GONE
    }

    /**
     * Installs the custom action bar layout, colors, header logo and weather display. If
     * supportActionBar is null nothing here runs and actionbarBinding stays unset.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(
                ColorDrawable(CustomizationConfig.getNavBarBackgroundColor()))
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setCustomView(R.layout.actionbar)
            // DISPLAY_SHOW_CUSTOM is OR-ed into the current options, so the custom view shows
            // without dropping the other flags.
            actionBar.displayOptions = actionBar.displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM
            actionbarBinding = ActionbarBinding.bind(actionBar.customView)
            actionbarBinding.ivAction.visibility = View.GONE
            actionbarBinding.ivBackImgTop.visibility = View.GONE

            actionbarBinding.ivAction.setColorFilter(CustomizationConfig.getNavBarTextColor())
            actionbarBinding.ivBackImgTop.setColorFilter(CustomizationConfig.getNavBarTextColor())
            actionbarBinding.tvWeatherIcon.setTextColor(CustomizationConfig.getNavBarTextColor())
            actionbarBinding.tvTemperature.setTextColor(CustomizationConfig.getNavBarTextColor())
            ProfileConfig.loadHeader(actionbarBinding.ivLogo)
            updateWeatherIcon()

            // The status bar takes the same color as the navigation bar.
            window.statusBarColor = CustomizationConfig.getNavBarBackgroundColor()
        }
    }
    /**
     * Activated tabs get the selected color; the negated entry matches every other state and gets
     * the unselected color.
     */
    private fun getTabIconColorStateList(): ColorStateList {
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(-android.R.attr.state_activated)
            ),
            intArrayOf(
                CustomizationConfig.getTabSelectedColor(),
                CustomizationConfig.getTabUnselectedColor()
            )
        )
    }

    /**
     * Shows the first hourly forecast entry in the action bar, with the temperature as an integer
     * and a degree sign, so 72 becomes "72°". An empty list leaves the previous values in place.
     */
    private fun updateWeatherIcon() {
        viewModel.hourlyWeather.observe(this) { list ->
            if (list.isNotEmpty()) {
                val weather = list[0]
                actionbarBinding.tvTemperature.text =  String.format(
                    Locale.getDefault(), "%d\u00b0", weather.temperature)
                actionbarBinding.tvWeatherIcon.typeface = WeatherUtil
                    .getWeatherIconTypeface(this)
                actionbarBinding.tvWeatherIcon.text = WeatherUtil
                    .getIcon(weather.iconCode, this)
            }
        }
    }

    /**
     * Hides the keyboard, then either looks up the location right away when coarse location is
     * granted or requests the permission; the launcher continues only on grant.
     */
    private fun updateLocation() {
        hideKeyboard(this)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.
                ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            findUserLocation()
        } else {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    /**
     * Turns the last known location into a zip code. One geocoder result is requested, and its
     * postal code is saved in Prefs and passed to loadWeather. A failed task, or any exception in
     * the try, including a null location, address list or postal code, shows the
     * unable-to-get-location dialog. An empty address list does nothing.
     */
    private fun findUserLocation() {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationClient.lastLocation.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val geocoder = Geocoder(this, Locale.getDefault())
                try {
                    val location = task.result
                    val addresses = geocoder.getFromLocation(location.latitude,
                        location.longitude, 1)
                    if (addresses!!.isNotEmpty()) {
                        addresses[0].postalCode!!.let {
                            Prefs.setZipcode(it)
                            viewModel.loadWeather(it)
                        }
                    }
                } catch (exe: Exception) {
                    DialogSimpleMessage.create(getString(R.string.unable_to_get_location),
                        supportFragmentManager)
                    exe.printStackTrace()
                }
            } else {
                DialogSimpleMessage.create(getString(R.string.unable_to_get_location),
                    supportFragmentManager)
            }
        }
    }

    /**
     * Requests consent from the user using the User Messaging Platform.
     */
    private fun requestUserConsent() {
        // Create a ConsentRequestParameters object.
        val params = ConsentRequestParameters
            .Builder()
            .build()

        // Consent info is refreshed on each creation. Ads start only on the success path, after
        // the form is shown or judged unnecessary and canRequestAds allows it; the form callback
        // logs even when its error is null. A failed request is only logged, leaving ads
        // uninitialized for this activity instance.
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            /* activity = */ this,
            /* params = */ params,
            /* onSuccess = */ {
                // The consent information state was updated; show the form if one is required.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { loadAndShowError: FormError? ->
                    Log.w(
                        "GDPR Consent",
                        String.format("%s: %s", loadAndShowError?.errorCode, loadAndShowError?.message)
                    )
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            /* onFailure = */ { requestConsentError: FormError ->
                Log.w(
                    "GDPR Consent",
                    String.format("%s: %s", requestConsentError.errorCode, requestConsentError.message)
                )
            },
        )
    }

    /**
     * Initializes the Google Mobile Ads SDK.
     */
    private fun initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first call gets past this check even
        // if the consent callback fires more than once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)

        // Load an ad.
        fetchAd()
    }

    /**
     * Loads an app-open ad and shows it as soon as it loads; ad-free users and an empty ad unit
     * skip loading.
     */
    private fun fetchAd() {
        if (UserProfile.isAdsFreeExperience()
            || MonetizationConfig.getAppOpenAdUnit().isEmpty()) {
            return
        }

        val request = getAdRequest()
        AppOpenAd.load(
            this,
            MonetizationConfig.getAppOpenAdUnit(),
            request,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // The callback overrides nothing, so full-screen events use the class's
                    // default empty handlers.
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {}
                    ad.show(this@MainActivity)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e("AdError", "Failed to load: ${loadAdError.message}")
                }
            }
        )
    }

    /**
     * Handles back in priority order. An open restricted overlay is closed first, and the reading
     * experience screen rebuilds the tab bar, which reopens the first tab. Otherwise one back
     * stack entry is popped, and with an empty stack the activity finishes.
     */
    private fun goBack() {
        if (binding.clRestricted.clRestricted.visibility == View.VISIBLE) {
            binding.clRestricted.clRestricted.visibility = View.GONE
        }
        else if (currentFragmentTag == "readingexperience") {
            setupTabBar()
        }
        else if (supportFragmentManager.backStackEntryCount > 0) {
            // With exactly one entry, the pop returns to the selected tab, so that tab's action
            // bar is restored before popping; deeper entries leave the bar as it is.
            if (supportFragmentManager.backStackEntryCount == 1) {
                val tab = binding.tabLayout.getTabAt(binding.tabLayout.selectedTabPosition)
                updateUI("${tab?.tag}")
            }
            hideKeyboard(this)
            supportFragmentManager.popBackStack()
        }
        else {
            finish()
        }
    }

    /**
     * System back goes through goBack so the overlay and reading experience rules apply.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goBack()
    }

    override fun onDestroy() {
        // Both players are released before the activity is destroyed.
        AudioPlayer.releasePlayer()
        VideoPlayer.releasePlayer()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so link events arrive only while the activity is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        VideoPlayer.pauseVideo()
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Receives every posted Pair<String, String>; only pairs whose first value is "link_data" are
     * opened as links.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: Pair<String, String>) {
        if (event.first == "link_data") {
            openLink(event.second)
        }
    }

    override fun onResume() {
        super.onResume()
        // After one second, a read article reports action 1, otherwise a read e-edition reports
        // action 3. Only one is handled per resume, and its flag is cleared; the coroutine is
        // bound to lifecycleScope.
        lifecycleScope.launch {
            delay(1000)
            if (PromptUtil.articleRead) {
                PromptUtil.actionTriggered(1, this@MainActivity)
                PromptUtil.articleRead = false
            }
            else if (PromptUtil.eEditionRead) {
                PromptUtil.actionTriggered(3, this@MainActivity)
                PromptUtil.eEditionRead = false
            }
        }
        // Ad-free status is checked on each resume, hiding the banner and reloading the header
        // logo.
        if (UserProfile.isAdsFreeExperience()) {
            binding.includeAd.root.visibility = View.GONE
            ProfileConfig.loadHeader(actionbarBinding.ivLogo)
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Any touch or key event restarts the view model's refresh timer.
        viewModel.resetRefreshTimer()
    }

}
