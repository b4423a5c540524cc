package com.callavia.android.eedition.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.callavia.android.databinding.ItemEeditionAssetBinding
import com.callavia.android.eedition.model.EEditionAsset
import com.callavia.android.utilities.openAsset

/** Lists a page's assets, each with its cutout (when it has one) and title; a tap opens the asset. */
class DialogEEditionAssets : DialogFragment() {
    /** Set by [create]; bitmaps are too large for arguments. */
    private var assets: List<EEditionAsset> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        // Assets are not saved with the dialog, so a dialog the system recreates shows no rows.
        assets.forEach { asset ->
            val row = ItemEeditionAssetBinding.inflate(inflater, list, true)
            // A null bitmap leaves the cutout empty.
            row.ivCutout.setImageBitmap(asset.bitmap)
            row.tvTitle.text = asset.title
            row.root.setOnClickListener {
                // Always opened as an article, whatever kind of segment it came from.
                openAsset(requireContext(), asset.id, "article", "e_edition")
                dismiss()
            }
        }
        return list
    }

    companion object {
        /** Shows the assets, the one with [id] first. */
        fun create(fm: FragmentManager, id: String, assets: List<EEditionAsset>) {
            val dialog = DialogEEditionAssets()
            // On a Boolean key, descending puts true first. The sort is stable, so the remaining
            // assets keep their order.
            dialog.assets = assets.sortedByDescending { it.id == id }
            dialog.show(fm, "eedition_assets")
        }
    }
}
