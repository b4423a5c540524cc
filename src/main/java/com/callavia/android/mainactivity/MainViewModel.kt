package com.callavia.android.mainactivity

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callavia.android.appsetup.ConfigRepository
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.appsetup.model.LiveSchedule
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Card
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.mainactivity.model.WeatherAlert
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.mainactivity.repository.WeatherRepository
import com.callavia.android.mainactivity.repository.registerTokenIfNeeded
import com.callavia.android.user.PaywallResult
import com.callavia.android.user.UserProfile
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The main screen's state: navigation requests, live indicator, paywall, audio queue and weather. */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val configRepository: ConfigRepository,
    private val weatherRepository: WeatherRepository,
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    /**
     * An event: fragmentShown clears it, so it is not handled again when observed anew.
     * paywallShown does the same for showPaywall.
     */
    private val _showFragment = MutableLiveData<Pair<String, Any>?>()
    val showFragment: LiveData<Pair<String, Any>?> = _showFragment
    private val _showLiveVideo = MutableLiveData<Boolean>()
    val showLiveVideo: LiveData<Boolean> = _showLiveVideo
    private val _showPaywall = MutableLiveData<Pair<PaywallResult, Card>?>()
    val showPaywall: LiveData<Pair<PaywallResult, Card>?> = _showPaywall
    private val _shouldUpdateLocation = MutableLiveData<Boolean>()
    val shouldUpdateLocation: LiveData<Boolean> = _shouldUpdateLocation
    private val _audioCardPlaying = MutableLiveData<Card?>()
    val audioCardPlaying: LiveData<Card?> = _audioCardPlaying
    private val _hourlyWeather = MutableLiveData<List<HourlyWeather>>()
    val hourlyWeather: LiveData<List<HourlyWeather>> = _hourlyWeather
    private val _dailyWeather = MutableLiveData<List<DailyWeather>>()
    val dailyWeather: LiveData<List<DailyWeather>> = _dailyWeather

    /** The profile's live schedule, as loaded at start. */
    internal var liveSchedule: List<LiveSchedule> = emptyList()
    private var audioQueue: List<Card> = emptyList()
    private var refreshJob: Job? = null

    /**
     * Each load is its own coroutine, so a slow schedule does not hold up token registration.
     */
    init {
        loadWeather(ProfileConfig.zipcode)
        viewModelScope.launch { loadLiveSchedule() }
        viewModelScope.launch {
            try {
                notificationRepository.registerTokenIfNeeded()
            } catch (e: Exception) {
                Log.e(TAG, "token registration failed", e)
            }
        }
        resetRefreshTimer()
    }

    /**
     * Asks the activity to show the screen for [tag] (see MainActivity.createFragment). Without [args] search opens
     * blank: "Search" is SearchFragment's no-query value, the one the search tab carries until it is given a query.
     */
    fun openFragment(tag: String, args: Any = "Search") {
        // setValue must run on the main thread; viewModelScope runs there.
        _showFragment.value = Pair(tag, args)
    }

    fun fragmentShown() {
        _showFragment.value = null
    }

    /** Loads the schedule, then re-checks the indicator at each entry's start and end. */
    private suspend fun loadLiveSchedule() {
        val url = ProfileConfig.getLiveScheduleUrl()
        if (url.isEmpty()) return
        liveSchedule = try {
            configRepository.getLiveVideoSchedule(url)
        } catch (e: Exception) {
            Log.e(TAG, "live schedule failed", e)
            // On failure liveSchedule stays empty and the indicator is never set.
            return
        }
        // Wakes at the next start or end ahead. For example, an entry from 10:00 to 11:00 seen at
        // 9:30 sleeps 30 minutes, turns on at 10:00 and off at 11:00, then the loop returns. It
        // runs in viewModelScope, so it ends with the model.
        while (true) {
            val now = System.currentTimeMillis()
            checkLiveVideo(now)
            // Unreadable times are dropped. Only instants after now count, so a boundary equal to
            // now is not waited on again with a zero delay.
            val next = liveSchedule.flatMap { listOfNotNull(time(it.start), time(it.end)) }
                .filter { it > now }.minOrNull() ?: return
            delay(next - now)
        }
    }

    /** Shows the live indicator while some entry's start..end holds [now]. */
    internal fun checkLiveVideo(now: Long) {
        _showLiveVideo.value = liveSchedule.any {
            // Start is inclusive and end exclusive. An unreadable start becomes Long.MAX_VALUE and
            // an unreadable end becomes 0, so such an entry is never live.
            now >= (time(it.start) ?: Long.MAX_VALUE) && now < (time(it.end) ?: 0)
        }
    }

    /** A schedule time (ISO 8601 with offset, e.g. 2026-12-12T10:00:00-0600) in ms; null when unreadable. */
    private fun time(text: String): Long? =
        runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(text)?.time }.getOrNull()

    /**
     * Decides access to [card] and posts the paywall to show, if any. A premium card for an unpaid user
     * uses one of the profile's free articles (with a "N of M free articles" message); past the meter
     * access is refused. Returns true when access is refused.
     */
    fun showPaywallIfNeeded(card: Card): Boolean {
        // Free cards and subscribers post nothing and leave the meter untouched.
        if (!card.premium || UserProfile.isSubscribed()) return false
        val used = Prefs.getFreeArticleCount()
        val limit = ProfileConfig.getMeterLimit()
        val type = ProfileConfig.getPaywallType()
        // For example, with limit 5 and 2 used, the count becomes 3, the message reads "3 of 5
        // free articles" and access is granted. With 5 used, access is refused and the count stays
        // 5. A limit of 0 refuses every premium card.
        val result = if (used < limit) {
            // Stored before the paywall is posted. Every open of a premium card uses one, even
            // reopening the same card.
            Prefs.setFreeArticleCount(used + 1)
            PaywallResult(true, "${used + 1} of $limit free articles", type)
        } else {
            PaywallResult(false, null, type)
        }
        // Posted whether access is granted or refused, so the meter message also shows on access.
        _showPaywall.value = Pair(result, card)
        return !result.access
    }

    fun paywallShown() {
        _showPaywall.value = null
    }

    /** Asks the activity for the device's location (ManageWeatherFragment). */
    fun updateLocation() {
        _shouldUpdateLocation.value = true
    }

    fun locationUpdated() {
        _shouldUpdateLocation.value = false
    }

    /** Restarts the inactivity timer; when it runs out, the home feed is shown afresh. */
    fun resetRefreshTimer() {
        // Cancelling first keeps a single timer, and each call moves the refresh 30 minutes from
        // now.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            delay(REFRESH_AFTER_MS)
            openFragment("home")
        }
    }

    /** Plays [card], with [queue] (its block's audio cards) as what comes next. */
    fun playAudio(card: Card, queue: List<Card>) {
        // The queue is replaced on every play, so "next" follows the block tapped last.
        audioQueue = queue
        _audioCardPlaying.value = card
    }

    fun playNextCard() {
        // postValue, unlike setValue, may be called off the main thread.
        nextAudioCard()?.let { _audioCardPlaying.postValue(it) }
    }

    fun hasMoreAudioCards(): Boolean = nextAudioCard() != null

    private fun nextAudioCard(): Card? {
        // indexOf compares whole data-class Cards, so the first equal card in the queue is used. A
        // card that is not queued, or the last card, gives null.
        val index = audioQueue.indexOf(_audioCardPlaying.value)
        return if (index < 0) null else audioQueue.getOrNull(index + 1)
    }

    /**
     * On error the earlier hourly and daily lists stay as they were.
     */
    fun loadWeather(zip: String) {
        viewModelScope.launch {
            try {
                val weather = weatherRepository.getWeather(zip)
                _hourlyWeather.value = weather.hourly
                _dailyWeather.value = weather.daily
            } catch (e: Exception) {
                Log.e(TAG, "weather failed", e)
            }
        }
    }

    /** Gives [callback] the weather alerts for [zip] (an empty list on error). */
    fun getWeatherAlerts(zip: String, callback: (List<WeatherAlert>) -> Unit) {
        viewModelScope.launch {
            // The callback runs on the main thread, and never if the model is cleared first.
            callback(try {
                weatherRepository.getWeatherAlerts(zip)
            } catch (e: Exception) {
                emptyList()
            })
        }
    }

    companion object {
        private const val TAG = "MainViewModel"
        /**
         * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
         */
        private const val REFRESH_AFTER_MS = 30 * 60 * 1000L
    }
}
