package com.callavia.android

import android.content.pm.PackageManager
import android.os.Looper
import com.callavia.android.appsetup.SplashActivity
import com.callavia.android.mainactivity.MainActivity
import com.callavia.stubs.server.NewsServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts the server's replacement (once) and points the app at it; creates the manifest's providers. */
fun startServer(): String {
    val app = RuntimeEnvironment.getApplication()
    // Robolectric creates a manifest provider only when its authority is first resolved (Picasso's context).
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        // Resolving each authority is enough to create the provider, so the client is closed at
        // once.
        app.contentResolver.acquireContentProviderClient(it.authority)?.close()
    }
    return NewsServer.start()
}

/** Runs the main looper (advancing its clock) until [done], for 10 s at most; fails past that. */
fun idleUntil(done: () -> Boolean) {
    // The deadline uses the wall clock, because idleFor advances only the looper's own clock.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // The short real sleep gives background threads, such as network calls, time to finish
        // between passes.
        Thread.sleep(5)
    }
    // The condition is checked once more, so one met on the last pass still passes.
    assertTrue("condition not met within 10 s", done())
}

/** Runs [block] in a coroutine on the main looper and idles until it returns. */
fun <T> awaitMain(block: suspend () -> T): T {
    var result: Result<T>? = null
    // runCatching keeps a thrown error, so getOrThrow rethrows it on the test thread rather than
    // in the coroutine.
    CoroutineScope(Dispatchers.Main).launch { result = runCatching { block() } }
    idleUntil { result != null }
    return result!!.getOrThrow()
}

/** Selects the tab tagged [tag], as a tap on it does. */
fun MainActivity.selectTab(tag: String) {
    val tabs = binding.tabLayout
    (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.tag == tag }.select()
}

/**
 * The MainActivity from the last startApp, which the next call closes.
 */
private var started: ActivityController<MainActivity>? = null

/**
 * The app's start: SplashActivity loads the profile and main config, then MainActivity is set up. The previous
 * test's MainActivity is closed first, so that it no longer receives EventBus links.
 */
fun startApp(): ActivityController<MainActivity> {
    // Closing a controller that a test has already destroyed may fail; that failure is ignored.
    runCatching { started?.close() }
    startServer()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    var next: android.content.Intent? = null
    // SplashActivity ends by starting MainActivity; its intent is reused so the real extras
    // arrive.
    idleUntil { next = shadowOf(splash).peekNextStartedActivity(); next != null }
    val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
    started = controller
    // This runs work posted during setup before the test reads any views.
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}
