package com.callavia.android.mediaplayer

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.callavia.android.feed.model.Card
import com.callavia.android.utilities.network.serverUrl

/** Plays one audio card at a time with MediaPlayer and tells its listeners what happens. */
object AudioPlayer {

    /** What the player tells its listeners. */
    interface PlayerListener {
        fun onReady()
        fun onCompleted()
        fun onPaused()
        fun onResumed()
        fun onNotificationDismissed()
        fun onReleased()
    }

    /**
     * Null when no card is loaded; the calls below then do nothing or report false.
     */
    private var player: MediaPlayer? = null
    private val listeners = mutableListOf<PlayerListener>()

    /** Prepares the card's audio asynchronously; it starts once ready. */
    fun setAudioCard(card: Card, context: Context) {
        player = MediaPlayer().apply {
            // MediaPlayer does not go through the RequestQueue, so the URL is rewritten here.
            setDataSource(context, Uri.parse(serverUrl(card.audioUrl)))
            setOnPreparedListener {
                it.start()
                tell { l -> l.onReady() }
            }
            setOnCompletionListener { tell { l -> l.onCompleted() } }
            // An audio that cannot play releases the player, which closes the bar.
            setOnErrorListener { _, _, _ -> releasePlayer(); true }
            // Returns at once; playback begins only in the prepared listener above.
            prepareAsync()
        }
    }

    /**
     * Duplicates are not checked: a listener added twice hears every event twice.
     */
    fun addListener(l: PlayerListener) {
        listeners.add(l)
    }

    /**
     * Also false while the player is still preparing.
     */
    fun isPlaying(): Boolean = player?.isPlaying == true

    /** Pauses when playing, starts again otherwise. */
    fun togglePlayer() {
        val player = player ?: return
        if (player.isPlaying) {
            player.pause()
            tell { it.onPaused() }
        } else {
            // After playback completes, start() plays again from the beginning.
            player.start()
            tell { it.onResumed() }
        }
    }

    /** Releases the player, tells the listeners and forgets them. */
    fun releasePlayer() {
        player?.release()
        player = null
        // Listeners hear onReleased before the list is cleared; each must add itself again for the
        // next card.
        tell { it.onReleased() }
        listeners.clear()
    }

    /** Called when the user dismisses the audio notification. */
    fun notificationDismissed() {
        tell { it.onNotificationDismissed() }
    }

    // A copy, since a listener may release the player (and so clear the list) while being told.
    private fun tell(event: (PlayerListener) -> Unit) = listeners.toList().forEach(event)
}
