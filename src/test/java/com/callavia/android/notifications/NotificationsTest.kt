/*
 * Runs the notification and main repositories against the stub server, using the app's request
 * queue. It covers token registration and refresh at start, the topics screen's switches against
 * the server's subscriptions, and video markers, profile versions and the public address. The
 * server keeps its state in memory for the whole process, so tokens and auth strings get a
 * nanoTime suffix to keep them apart from other tests.
 */
package com.callavia.android.notifications

import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.*
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.db.Prefs
import com.callavia.android.di.AppModule
import com.callavia.android.feed.model.Marker
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.repository.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * This is a getter, so each use asks AppModule for the queue of the Robolectric application of
     * the running test.
     */
    private val queue get() = AppModule.requestQueue(RuntimeEnvironment.getApplication())
    private val repo by lazy { NotificationRepositoryImpl(queue) }

    @Test
    fun startRegistersAndRefreshesToken() {
        startApp()
        idleUntil { Prefs.getFirebaseToken().isNotEmpty() }
        val token = Prefs.getFirebaseToken()
        val old = "old-${System.nanoTime()}"
        assertTrue(awaitMain { repo.registerFirebaseToken(old) })
        Prefs.setFirebaseToken(old)
        // The stored token now differs from the current one, so the repository is expected to
        // refresh it on the server and store the current token again.
        awaitMain { repo.registerTokenIfNeeded() }
        assertEquals(token, Prefs.getFirebaseToken())
        val topic = ProfileConfig.getNotificationTopics()[0].id
        // The refresh moved the old token's subscriptions to the new token and removed the old
        // entry, so subscribing with the old token must fail.
        assertTrue(awaitMain { repo.subscribe(token, topic) && !repo.subscribe(old, topic) })
    }

    @Test
    fun topicsScreenTogglesSubscriptions() {
        val activity = startApp().get()
        val token = awaitMain { repo.getFirebaseToken() }
        val topics = ProfileConfig.getNotificationTopics()
        assertTrue(awaitMain { repo.registerFirebaseToken(token) && repo.subscribe(token, topics[0].id) })
        ViewModelProvider(activity)[MainViewModel::class.java].openFragment("notificationslist")
        fun list() = activity.findViewById<LinearLayout?>(R.id.topics)
        idleUntil { list()?.childCount == topics.size }
        val switches = list()!!.children.map { it as SwitchCompat }.toList()
        assertEquals(listOf(true, false), switches.take(2).map { it.isChecked })
        fun subscribed() = awaitMain { repo.getSubscribedTopics(token) }.map { it.id }
        switches[1].performClick()
        idleUntil { topics[1].id in subscribed() }
        switches[1].performClick()
        idleUntil { topics[1].id !in subscribed() }
    }

    @Test
    fun markersVersionsAndPublicIp() {
        startServer()
        val main = MainRepositoryImpl(queue)
        val (auth, id) = "auth-${System.nanoTime()}" to "YOUR_PROFILE_ID"
        // For each asset, the server drops the earlier marker and puts the new one first. The list
        // goes [a1 30], then [a2 45, a1 30], then [a1 60, a2 45].
        for ((a, s) in listOf("a1" to 30L, "a2" to 45L, "a1" to 60L)) awaitMain { main.setVideoMarker(a, s, auth) }
        assertEquals(listOf(Marker("a1", 60), Marker("a2", 45)), awaitMain { main.getRecentMarkers(auth) })
        assertEquals(listOf(2 to id, 1 to id), awaitMain { main.getAppManProfiles(id) })
        assertEquals("127.0.0.1", awaitMain { main.getPublicIp() })
    }
}
