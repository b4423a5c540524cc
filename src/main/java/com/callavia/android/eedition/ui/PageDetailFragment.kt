/*
 * Shows one e-edition page image in a zoomable container, lets the user draw on puzzle pages, and
 * overlays tappable segment regions on the page. onViewCreated binds the views, takes the
 * activity-scoped EEditionPagesViewModel, observes pageDetails and requests details for the
 * current page. When details arrive, loadImage sizes the page container and has Picasso load into
 * target. target shows the bitmap and, in teach mode, fetches segments and calls drawSegment once.
 * A first tap on a segment highlights it through selectedSegmentId, and a second tap opens an
 * asset dialog or an article.
 */
package com.callavia.android.eedition.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.github.dhaval2404.colorpicker.ColorPickerDialog
import com.github.dhaval2404.colorpicker.model.ColorShape
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.callavia.android.R
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.customviews.DoubleClickListener
import com.callavia.android.databinding.FragmentPageDetailBinding
import com.callavia.android.db.Prefs
import com.callavia.android.eedition.model.PageDetail
import com.callavia.android.eedition.model.Segment
import com.callavia.android.eedition.viewmodel.EEditionPagesViewModel
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.openAsset

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class PageDetailFragment : Hilt_PageDetailFragment(R.layout.fragment_page_detail) {

    lateinit var binding: FragmentPageDetailBinding
    lateinit var viewModel: EEditionPagesViewModel
    /**
     * Starts at 0, so the first tap on a segment with any other id highlights it instead of
     * opening it.
     */
    private var selectedSegmentId = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentPageDetailBinding.bind(view)

        viewModel = ViewModelProvider(requireActivity()).get(EEditionPagesViewModel::class.java)

        // The edit button appears only for puzzle pages, and only when native drawing is enabled
        // in the profile config.
        binding.fbStartEdit.visibility = if (viewModel.isCurrentPagePuzzle() && ProfileConfig.useNativeAndroidEeditionDrawing()) View.VISIBLE else View.GONE

        binding.fbStartEdit.setOnClickListener {
            // Holds the state before the toggle, so every line below uses the old value. Turning
            // editing on (false here) disables scroll and fling so strokes draw instead of
            // panning, switches to the close icon and shows the brush-size bar.
            val isEditMode = binding.ivPage.isDrawingAllowed()
            viewModel.editMode = !isEditMode
            binding.ivPage.allowDrawing(!isEditMode)
            binding.zoomLayout.setScrollEnabled(isEditMode)
            binding.zoomLayout.setFlingEnabled(isEditMode)
            binding.fbStartEdit.setImageResource(if (isEditMode) android.R.drawable.ic_menu_edit else android.R.drawable.ic_menu_close_clear_cancel)
            binding.llBrushSizes.visibility = if (isEditMode) View.GONE else View.VISIBLE
        }

        binding.ibColorPicker.setOnClickListener {
            ColorPickerDialog
                .Builder(requireContext())
                .setTitle("Pick Brush color")
                .setColorShape(ColorShape.SQAURE)
                .setDefaultColor(R.color.incumbent_text)
                .setColorListener { color, colorHex ->
                    binding.ivPage.setBrushColor(color)
                }
                .show()
        }

        // Both size buttons leave eraser mode and reset alpha to 128 of 255, so the brush is
        // half-transparent again after erasing.
        binding.ibSzIncrease.setOnClickListener {
            binding.ivPage.setEraserMode(false)
            binding.ivPage.setBrushAlpha(128)
            binding.ivPage.increaseBrushSize()
        }
        binding.ibSzDecrease.setOnClickListener {
            binding.ivPage.setEraserMode(false)
            binding.ivPage.setBrushAlpha(128)
            binding.ivPage.decreaseBrushSize()
        }
        binding.ibRemove.setOnClickListener {
            binding.ivPage.toggleEraseMode()
            // Tints the remove button red while eraser mode is on and clears the tint when it is
            // off.
            binding.ibRemove.setColorFilter(if (binding.ivPage.getIsEraserMode()) Color.RED else Color.TRANSPARENT)
        }

        binding.ivPage.setOnClickListener(object : DoubleClickListener() {
            override fun onDoubleClick() {
                // Double taps go only to the shared view model, which the activity can also
                // observe.
                viewModel.pageDoubleClicked.postValue(true)
            }
        })

        viewModel.pageDetails.observe(viewLifecycleOwner) {
            if (it != null) {
                // Give the layout a moment to be measured before sizing the page
                lifecycleScope.launch {
                    delay(100)
                    loadImage(it)
                }
            }

        }

        // With no current page model, nothing is requested and the observer above never fires for
        // this page.
        viewModel.currentPageModel?.let {
            viewModel.getPageDetails(pageId = it.id)
            AnalyticsCollector.sendScreenEvent("Page ${it.page}")
            AnalyticsCollector.sendSegmentScreenEvent("Page ${it.page}")
        }


    }

    fun getBitmap(): Bitmap? {
        // Returns only the drawable's own bitmap, or null for any other drawable type. An
        // uninitialized binding throws, is caught here and also yields null.
        return try {
            val drawable = binding.ivPage.drawable
            if (drawable is BitmapDrawable) drawable.bitmap else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getCombinedBitmap(): Bitmap? {
        return try {
            // Renders the whole ImageView at its on-screen pixel size, so anything it draws over
            // the image is included. Before layout the width is 0, createBitmap throws, and the
            // result is null.
            val bitmap = Bitmap.createBitmap(binding.ivPage.width, binding.ivPage.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            binding.ivPage.draw(canvas)
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, and a local object
     * could be collected before the load finishes.
     */
    private val target: Target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            // The load can complete after the fragment's view is destroyed (the fragment may stay
            // attached), and binding and the view lifecycle are not usable then.
            if (view != null) {
                binding.ivPage.setImageBitmap(bitmap)

                lifecycleScope.launch {
                    viewModel.teachAsset?.let {
                        // Assets are reloaded only when the teach asset passes verification in the
                        // view model.
                        val assetModel = viewModel.getVerifiedAsset(it)
                        assetModel?.let { viewModel.loadAssets() }
                    }

                    if (viewModel.eEditionTeach.value == true) {
                        // The one-shot observer is registered before getSegments runs, so the
                        // emission that the call triggers draws the overlays.
                        viewModel.mutableSegments.observeOnce(viewLifecycleOwner) {
                            drawSegment()
                        }
                        viewModel.getSegments()
                    }
                }
            }
        }

        // A failed load leaves whatever image was already shown.
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }

    internal fun loadImage(pageDetail: PageDetail) {
        // Old overlays go first, so segments from a previous page never stay on top of a new
        // image.
        removeSegment()

        // Uses the root's measured size. For example, a 1080x1920 root gives clPage 1080x1920 with
        // fit-to-height, or 1080 wide with wrapped height otherwise.
        binding.clPage.layoutParams.width = binding.root.measuredWidth
        if (Prefs.isFitToHeight)
            binding.clPage.layoutParams.height = binding.root.measuredHeight
        else
            binding.clPage.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        binding.clPage.requestLayout()

        // Falls back to the page model's preview URL. If both are empty, no load starts and the
        // view keeps its current image.
        val previewUrl = if (pageDetail.imageUrl.isEmpty()) {
            viewModel.currentPageModel?.preview ?: ""
        } else {
            pageDetail.imageUrl
        }

        if (previewUrl.isNotEmpty())
            Picasso
                .get()
                .load(previewUrl)
                .into(target)
    }

    internal fun drawSegment() {
        viewModel.pageDetails.value?.segments?.let { segments ->
            for (segment in segments) {
                for (region in segment.regions) {
                    val rel = RelativeLayout(requireContext())
                    rel.tag = segment.id
                    val height = binding.flSegments.measuredHeight
                    val width = binding.flSegments.measuredWidth
                    // Regions are fractions of the overlay frame's measured size. A width of 1000
                    // px with widthPercent 0.25 gives 250 px, and leftPercent 0.1 gives a 100 px
                    // left margin.
                    val params = RelativeLayout.LayoutParams((width * region.widthPercent).toInt(), (height * region.heightPercent).toInt())
                    params.setMargins((width * region.leftPercent).toInt(), (height * region.topPercent).toInt(), 0, 0)
                    rel.layoutParams = params
                    rel.background = ContextCompat.getDrawable(requireContext(), R.drawable.rl_bg)
                    (rel.background as GradientDrawable).run {
                        // Mutating gives this overlay its own drawable state, so stroke changes do
                        // not reach other views loaded from the same resource.
                        mutate()
                        setStroke(2, Color.TRANSPARENT)
                    }
                    rel.addView(createSegmentImageView())
                    rel.setOnClickListener {
                        selectSegment(segment)
                    }
                    binding.flSegments.addView(rel)
                }
            }
        }

    }

    /**
     * Builds a 50x50 px corner marker aligned to the right edge. It is disabled and not clickable,
     * so taps go to the parent overlay.
     */
    private fun createSegmentImageView(): ImageView {
        val rlParams = RelativeLayout.LayoutParams(50, 50)
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        val image = ImageView(requireContext())
        image.layoutParams = rlParams
        image.isClickable = false
        image.isEnabled = false
        image.setImageResource(R.drawable.triangle_top_icon)
        image.setColorFilter(Color.parseColor("#4175AA"))
        image.alpha = 0.3f
        return image
    }

    private fun selectSegment(segment: Segment) {
        // Tapping a new segment strokes every overlay tagged with its id in the accent color and
        // clears the rest. Tapping the same segment again opens it.
        if (selectedSegmentId != segment.id) {
            selectedSegmentId = segment.id
            binding.flSegments.children.forEach {
                if (it is RelativeLayout) {
                    (it.background as GradientDrawable).run {
                        mutate()
                        setStroke(2, if (it.tag is Int && selectedSegmentId == it.tag as Int) CustomizationConfig.blockAccentColor else Color.TRANSPARENT)
                    }
                }
            }
        } else {
            // Cutout and image segments open the asset dialog, and every other type opens as an
            // article by uuid.
            if (segment.type == "cutout" || segment.type == "image") {
                showAssetsDialog(segment.uuid)
            } else {
                requireContext().openAsset(segment.uuid, "article", "e_edition", "")
            }
        }
    }

    /**
     * Removes every child that is not an ImageView, one per pass. After each removal the scan
     * restarts because the indices shift. With children [ImageView, overlay, overlay], two passes
     * remove the overlays, and the third scans to the end (i == childCount) and stops.
     */
    private fun removeSegment() {
        var isRemove = false
        while (!isRemove) {
            val childCount = binding.flSegments.childCount
            var i = 0
            while (i < childCount) {
                val view = binding.flSegments.getChildAt(i)
                if (view !is ImageView) {
                    binding.flSegments.removeView(view)
                    break
                }
                i++
            }
            if (i == childCount) {
                isRemove = true
            }
        }
    }

    private fun showAssetsDialog(id: String) {
        viewModel.pageDetails.value?.let { page ->
            val assets = page.assets
            try {
                page.segments.forEach {
                    try {
                        // Only the first region of each cutout is cropped from the page bitmap,
                        // again using fractions of its size.
                        if (it.type == "cutout" && it.regions.isNotEmpty()) {
                            val region = it.regions[0]
                            val bitmap = (binding.ivPage.drawable as BitmapDrawable).bitmap
                            val bitmapCutout = Bitmap.createBitmap(bitmap, (region.leftPercent * bitmap.width).toInt(), (region.topPercent * bitmap.height).toInt(),
                                    (region.widthPercent * bitmap.width).toInt(), (region.heightPercent * bitmap.height).toInt())
                            assets.forEach { asset ->
                                if (asset.id == it.uuid)
                                    // The crop is attached to every asset whose id equals the
                                    // segment uuid.
                                    asset.bitmap = bitmapCutout
                            }
                        }
                    } catch (e: Exception) {
                        // A failure skips only this segment, for example when the drawable is not
                        // a BitmapDrawable or the crop falls outside the bitmap.
                        e.printStackTrace()
                    }
                }
                // The dialog gets the tapped segment's uuid and the full asset list, including
                // assets without a cutout bitmap.
                DialogEEditionAssets.create(childFragmentManager, id, assets)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
