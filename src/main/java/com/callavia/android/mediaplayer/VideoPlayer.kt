package com.callavia.android.mediaplayer

import android.media.MediaPlayer

/** The player of the video being shown, if any. */
object VideoPlayer {
    var player: MediaPlayer? = null

    fun releasePlayer() {
        player?.release()
        player = null
    }

    fun pauseVideo() {
        // Only a playing player is paused; null or idle players are left alone.
        if (player?.isPlaying == true) player?.pause()
    }
}
