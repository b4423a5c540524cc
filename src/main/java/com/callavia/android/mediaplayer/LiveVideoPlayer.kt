package com.callavia.android.mediaplayer

import android.media.MediaPlayer

/** The player of the live video, if any. */
object LiveVideoPlayer {
    var player: MediaPlayer? = null

    /** Turns the live video's sound on. */
    fun playLiveVideoSound() {
        // Full volume on both channels; does nothing when no player is set.
        player?.setVolume(1f, 1f)
    }
}
