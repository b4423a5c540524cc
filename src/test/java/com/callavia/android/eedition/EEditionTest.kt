/*
 * Drives the e-edition tab through Robolectric after the app's real start. The first test finds
 * the current PageDetailFragment through the pager's fragment tag. It then checks a page's image
 * and segments, the two-tap selection of segments, the assets dialog, the drawing controls of the
 * puzzle page and the double tap that fits a page to the height. The second test reads
 * PageDetailFragment's private target field by reflection and delivers a bitmap after the page's
 * view is gone. Any crash is caught through the thread's uncaught exception handler.
 */
package com.callavia.android.eedition

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.R
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.databinding.ItemEeditionAssetBinding
import com.callavia.android.db.Prefs
import com.callavia.android.eedition.ui.DialogEEditionAssets
import com.callavia.android.eedition.ui.EEditionFragment
import com.callavia.android.eedition.ui.PageDetailFragment
import com.callavia.android.idleUntil
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.fragment.WebkitFragment
import com.callavia.android.selectTab
import com.callavia.android.startApp
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EEditionTest {

    /** The e-edition tab's pages, segments and drawing. */
    @Test
    fun eEditionTab() {
        val activity = startApp().get()
        activity.selectTab("eedition")
        // These lookups run afresh on each call, because page fragments and their views are
        // replaced as the test moves between pages.
        fun pager() = activity.findViewById<ViewPager2>(R.id.vpPages)!!
        // The test relies on each page fragment being tagged "f" plus its item position, so this
        // finds the fragment of the current item.
        fun page() = activity.supportFragmentManager.fragments.filterIsInstance<EEditionFragment>()[0]
            .childFragmentManager.findFragmentByTag("f${pager().currentItem}") as PageDetailFragment
        // Segments are found by their tag, which is compared with the segment id, not by their
        // order among the children.
        fun segment(id: Int) = page().binding.flSegments.children.first { it.tag == id }
        // The border colour is read through Robolectric's GradientDrawable shadow; it is what
        // tells a marked segment from an unmarked one.
        fun stroke(id: Int) = shadowOf(segment(id).background as GradientDrawable).strokeColor
        // Exceptions from the check count as false, so lookups that fail while fragments are still
        // being created keep the wait going instead of ending the test.
        fun shown(check: () -> Boolean) = idleUntil { runCatching(check).getOrDefault(false) }
        shown { pager().adapter!!.itemCount == 2 }

        // The newest edition's first page: its image, then its segments.
        shown { page().binding.flSegments.childCount > 1 }
        // The page image must be a BitmapDrawable for this cast; 60 is the width of the image the
        // server serves for this page.
        assertEquals(60, (page().binding.ivPage.drawable as BitmapDrawable).bitmap.width)

        // A cutout: a first tap marks it, a second lists the assets, its own first with the cutout.
        segment(2).performClick()
        // The first tap is expected only to stroke the segment in the block accent colour, without
        // opening anything.
        assertEquals(CustomizationConfig.blockAccentColor, stroke(2))
        segment(2).performClick()
        // The dialog is taken as the page's first child fragment, so it must be the only child
        // fragment there.
        fun dialog() = page().childFragmentManager.fragments[0] as DialogEEditionAssets
        shown { dialog().view != null }
        // The dialog's view is expected to be the list itself, with its first child being a row of
        // the asset item layout.
        val row = ItemEeditionAssetBinding.bind((dialog().view as ViewGroup).getChildAt(0))
        assertEquals("The new ferry", row.tvTitle.text.toString())
        assertEquals(24, (row.ivCutout.drawable as BitmapDrawable).bitmap.width)
        dialog().dismiss()

        // The puzzle page: drawing, eraser, a bigger brush (eraser off), no drawing.
        pager().setCurrentItem(1, false)
        shown { page().binding.ivPage.drawable != null }
        with(page().binding) {
            assertEquals(View.VISIBLE, fbStartEdit.visibility)
            // Turning editing on is expected to allow drawing and to turn off swiping in the
            // pager, so strokes are not taken as page turns. Turning it off again restores both.
            fbStartEdit.performClick()
            assertTrue(ivPage.isDrawingAllowed())
            assertFalse(pager().isUserInputEnabled)
            ibRemove.performClick()
            assertTrue(ivPage.getIsEraserMode())
            val size = ivPage.getBrushSize()
            // A brush size change is expected to leave eraser mode as well as enlarge the brush.
            ibSzIncrease.performClick()
            assertFalse(ivPage.getIsEraserMode())
            assertTrue(ivPage.getBrushSize() > size)
            fbStartEdit.performClick()
            assertFalse(ivPage.isDrawingAllowed())
            assertTrue(pager().isUserInputEnabled)
            // A double tap fits the page to the height.
            ivPage.performClick()
            ivPage.performClick()
            idleUntil { Prefs.isFitToHeight }
            // Fitting to the height is expected to make the page container exactly as tall as the
            // page's root view.
            assertEquals(root.measuredHeight, clPage.layoutParams.height)
        }

        // Back on the first page (loaded again): an article is marked, then opened.
        pager().setCurrentItem(0, false)
        // The first page is built again after being left, so the test waits until its segment
        // frame has all five children again.
        shown { page().binding.flSegments.childCount == 5 }
        segment(1).performClick()
        // After the rebuild and a single tap on segment 1, segment 2 is expected to be unmarked.
        assertEquals(Color.TRANSPARENT, stroke(2))
        // A second tap on an article segment is expected to open a WebkitFragment in the activity,
        // instead of the assets dialog.
        segment(1).performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is WebkitFragment } }
    }

    /** A page image that arrives after the page's view is gone (another screen on top) changes nothing. */
    @Test
    fun imageArrivingAfterThePageViewIsGone() {
        val activity = startApp().get()
        activity.selectTab("eedition")
        var page: PageDetailFragment? = null
        // The page counts as ready once its image is shown. The null-tolerant chain lets the loop
        // keep polling while the fragments are still being created.
        idleUntil { page = activity.supportFragmentManager.fragments.filterIsInstance<EEditionFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<PageDetailFragment>()?.firstOrNull(); page?.binding?.ivPage?.drawable != null }
        // Opening another screen is expected to destroy the page's view while the fragment stays
        // added, which is the state under test.
        ViewModelProvider(activity)[MainViewModel::class.java].openFragment("manageweather")
        idleUntil { page!!.view == null }
        assertTrue(page!!.isAdded)
        // The Picasso Target is read by reflection from the private field named target, so
        // renaming that field breaks this test.
        val target = PageDetailFragment::class.java.getDeclaredField("target").apply { isAccessible = true }.get(page) as Target
        // The coroutine's crash goes to the thread's handler, not to the caller.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        // The original handler is kept so that finally can restore it; until then, every uncaught
        // exception on this thread is recorded in crash.
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            target.onBitmapLoaded(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK)
            // Idling runs any work that onBitmapLoaded posted to the main looper before the check.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // No recorded crash means a bitmap that arrives with no view is ignored.
        assertNull(crash)
    }
}
