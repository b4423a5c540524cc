/*
 * Lists search results as inflated rows of title and thumbnail. The owner replaces the whole list
 * through setItems, and each row opens its asset through openAsset with the adapter's source.
 */
package com.callavia.android.search.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.ItemSearchBinding
import com.callavia.android.feed.model.Card
import com.callavia.android.utilities.openAsset
import com.squareup.picasso.Picasso

/** A row per result card; a tap opens the asset, reported with [source]. */
class SearchAdapter(private val source: String) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    private var items: List<Card> = emptyList()

    fun setItems(items: List<Card>) {
        this.items = items
        // The whole list is redrawn, since the new list may share no rows with the old one.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = items[position]
        holder.binding.tvTitle.text = card.title
        // Picasso rejects an empty path but makes no request for null, so an empty thumbnail
        // becomes null.
        Picasso.get().load(card.thumbnail.ifEmpty { null }).into(holder.binding.ivThumbnail)
        // The card is captured on each bind, so a recycled row opens the card it now shows.
        holder.itemView.setOnClickListener { openAsset(it.context, card.uuid, card.assetType, source) }
    }

    class ViewHolder(val binding: ItemSearchBinding) : RecyclerView.ViewHolder(binding.root)
}
