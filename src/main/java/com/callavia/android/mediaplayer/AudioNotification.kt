package com.callavia.android.mediaplayer

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.callavia.android.R

/** The one notification of the playing audio, on its own channel. */
object AudioNotification {
    private const val CHANNEL = "audio"
    /**
     * A fixed ID makes each notify replace the previous notification and lets dismissNotification
     * cancel it.
     */
    private const val ID = 5
    private var title = ""

    /** Posts or updates the notification; its icon shows [playing]; an empty [title] keeps the last one. */
    fun createNotification(context: Context, playing: Boolean, title: String) {
        if (title.isNotEmpty()) this.title = title
        val manager = NotificationManagerCompat.from(context)
        // A channel exists only on API 26+; the compat call does nothing below that.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.audio_channel)).build()
        )
        // The same request code and intent give the same PendingIntent each time; FLAG_IMMUTABLE
        // is required when targeting API 31 and above.
        val dismissed = PendingIntent.getBroadcast(context, 0,
            Intent(context, AudioDismissReceiver::class.java), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(if (playing) R.drawable.ic_play else R.drawable.ic_pause)
            .setContentTitle(this.title)
            .setDeleteIntent(dismissed)
            .build()
        manager.notify(ID, notification)
    }

    fun dismissNotification(context: Context) {
        // A cancel in code does not send the delete intent, so AudioPlayer hears no
        // onNotificationDismissed from this call.
        NotificationManagerCompat.from(context).cancel(ID)
    }
}

/** Receives the notification's delete intent and tells AudioPlayer. */
class AudioDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AudioPlayer.notificationDismissed()
    }
}
