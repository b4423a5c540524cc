/*
 * Shows search's asset-type filter as a row of text chips built in code, one per (title, type)
 * pair. The selected type lives in the shared SearchViewModel, so the choice survives rebinding.
 */
package com.callavia.android.search.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.search.viewmodel.SearchViewModel

/** A chip per (title, type), the selected type marked; a tap selects its type and calls [onSelected]. */
class AssetTypeAdapter(
    private val viewModel: SearchViewModel,
    private val items: MutableList<Pair<String, String?>>,
    private val onSelected: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(24, 16, 24, 16) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null type stands for all types and is compared and stored as the empty string, the
        // value SearchViewModel uses for all.
        val type = items[position].second ?: ""
        val chip = holder.itemView as TextView
        chip.text = items[position].first
        chip.setBackgroundColor(if (viewModel.selectedType == type) CustomizationConfig.blockAccentColor else 0)
        chip.setOnClickListener {
            viewModel.setTypeSelected(type)
            // Every chip is rebound, so the old chip loses its accent colour and the new one gains
            // it; onSelected then runs with the type already set.
            notifyDataSetChanged()
            onSelected()
        }
    }
}
