/*
 * Robolectric tests of the audio bar in MainActivity. The first taps a feed card and follows its
 * audio through pause, resume, the move to the next card and closing. The second calls
 * MainViewModel.playAudio directly with a premium card after the free meter is used up, and
 * expects the restricted overlay instead of the bar. Icons are identified by the drawable resource
 * they were created from.
 */
package com.callavia.android.mediaplayer

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.R
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Card
import com.callavia.android.feed.viewholders.CardsViewHolder
import com.callavia.android.mainactivity.MainActivity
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
    /**
     * The test registers this address with ShadowMediaPlayer only after passing it through
     * serverUrl. Robolectric's shadow rejects a data source that has no registered media info.
     */
    private val url = "https://news.example/static/audio/brief.wav"

    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** Taps the card titled [title] in the home feed's "Latest" block (position 4). */
    private fun tapCard(activity: MainActivity, title: String) {
        var row: View? = null
        idleUntil {
            val feed = activity.supportFragmentManager.findFragmentByTag("home")?.view as? RecyclerView
            // Scrolling first makes RecyclerView lay out position 4. For a position that is not
            // laid out, findViewHolderForAdapterPosition returns null.
            feed?.scrollToPosition(4)
            val cards = (feed?.findViewHolderForAdapterPosition(4) as? CardsViewHolder)?.binding?.rvCards
            row = cards?.children?.firstOrNull { it.findViewById<TextView>(R.id.tvTitle)?.text == title }
            row != null
        }
        row!!.performClick()
    }

    @Test
    fun barPlaysPausesResumesMovesOnAndCloses() {
        val activity = startApp().get()
        val b = activity.binding
        // MediaInfo(1000, 0) is a one-second clip with no preparation delay, so playback can end
        // within the test and the bar can move on to the next card.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(serverUrl(url)), ShadowMediaPlayer.MediaInfo(1000, 0))
        tapCard(activity, "Morning brief")
        idleUntil { b.tvAudioTitle.text.toString() == "Morning brief" && icon(b.ivAudioPlay) == R.drawable.ic_pause }
        b.ivAudioPlay.performClick()
        assertEquals(R.drawable.ic_play, icon(b.ivAudioPlay))
        b.ivAudioPlay.performClick()
        assertEquals(R.drawable.ic_pause, icon(b.ivAudioPlay))
        // Waits for the one-second clip to end and for the bar to switch to the next card and play
        // it.
        idleUntil { b.tvAudioTitle.text.toString() == "Evening brief" && AudioPlayer.isPlaying() }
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
        // Any visibility other than VISIBLE passes, so the bar may be GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, activity.binding.rlAudio.visibility)
    }
}
