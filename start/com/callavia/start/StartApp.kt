/*
 * Not a check: it starts the app with native graphics at a fixed screen size and lets it run. It
 * then prints what is on screen and renders the window to a PNG. Nothing is asserted, so the test
 * fails only when a step throws.
 */
package com.callavia.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.callavia.android.startApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric: the server's replacement, SplashActivity, then MainActivity.
 * Prints the tab titles and the visible texts, and saves the window as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = startApp().get()
        // Lets the feed and the images arrive (about a second).
        repeat(100) {
            // Each turn advances the main looper's clock by 10 ms and also sleeps 10 ms of real
            // time, so work on other threads can finish and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        val tabs = activity.binding.tabLayout
        println("Tabs: " + (0 until tabs.tabCount).joinToString { "${tabs.getTabAt(it)?.text}" })
        val root = activity.window.decorView
        println("Texts: " + texts(root).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").apply { parentFile?.mkdirs() }.outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Saved target/start.png")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view is skipped along with its whole subtree. Texts come out depth-first in
        // child order.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
