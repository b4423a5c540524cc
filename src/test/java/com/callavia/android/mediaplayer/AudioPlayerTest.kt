package com.callavia.android.mediaplayer

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.R
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Card
import com.callavia.android.idleUntil
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.startApp
import com.callavia.android.utilities.network.serverUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {
    private val url = "https://news.example/static/audio/brief.wav"

    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun barPlaysPausesResumesMovesOnAndCloses() {
        val activity = startApp().get()
        val b = activity.binding
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(serverUrl(url)), ShadowMediaPlayer.MediaInfo(1000, 0))
        val cards = listOf("First", "Second").map { Card(uuid = it, title = it, assetType = "audio", audioUrl = url) }
        ViewModelProvider(activity)[MainViewModel::class.java].playAudio(cards[0], cards)
        idleUntil { b.tvAudioTitle.text.toString() == "First" && icon(b.ivAudioPlay) == R.drawable.ic_pause }
        b.ivAudioPlay.performClick()
        assertEquals(R.drawable.ic_play, icon(b.ivAudioPlay))
        b.ivAudioPlay.performClick()
        assertEquals(R.drawable.ic_pause, icon(b.ivAudioPlay))
        idleUntil { b.tvAudioTitle.text.toString() == "Second" && AudioPlayer.isPlaying() }
        b.ivAudioNext.performClick()
        idleUntil { b.rlAudio.visibility == View.GONE && !AudioPlayer.isPlaying() }
    }

    @Test
    fun premiumCardForUnpaidUserShowsPaywallInsteadOfPlaying() {
        val activity = startApp().get()
        Prefs.setFreeArticleCount(ProfileConfig.getMeterLimit()) // the meter is used up
        val card = Card(uuid = "p", title = "Paid", assetType = "audio", audioUrl = url, premium = true)
        ViewModelProvider(activity)[MainViewModel::class.java].playAudio(card, listOf(card))
        idleUntil { activity.binding.clRestricted.clRestricted.visibility == View.VISIBLE }
        assertNotEquals(View.VISIBLE, activity.binding.rlAudio.visibility)
    }
}
