/*
 * Binds a feed block as a titled, coloured list of cards held in a nested RecyclerView.
 * bindViewHolder styles the header from the block and installs a new CardAdapter. The adapter
 * binds one row per asset and sends each tap to one of three places: MainViewModel's audio queue,
 * its paywall check, or openAsset. The class and its binding are open, so other holders can extend
 * it.
 */
package com.callavia.android.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.databinding.ItemCardBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.utilities.activity
import com.callavia.android.utilities.openAsset
import com.callavia.android.utilities.showBannerAd
import com.squareup.picasso.Picasso

/** A block as a list of cards: title in the block's colours, accent bar, one row per card, then a banner where the block takes ads. */
open class CardsViewHolder(open val binding: BlockCardsBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    override fun bindViewHolder(block: Block) {
        binding.root.setBackgroundColor(block.getBackgroundColor())
        // An empty title hides the header view instead of leaving a blank line.
        binding.tvTitle.visibility = if (block.title.isEmpty()) View.GONE else View.VISIBLE
        binding.tvTitle.text = block.title
        binding.tvTitle.setTextColor(block.getTextColor())
        binding.vAccent.visibility = if (block.accentBarVisibility) View.VISIBLE else View.GONE
        binding.vAccent.setBackgroundColor(block.getAccentColor())
        // A new layout manager and adapter are set on each bind, so a recycled holder never shows
        // the previous block's cards.
        binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        binding.rvCards.adapter = CardAdapter(block)
        binding.includeAd.showBannerAd(if (block.shouldIncludeAds()) block.bannerAdUnit else "")
    }

    private class CardHolder(val binding: ItemCardBinding) : RecyclerView.ViewHolder(binding.root)

    private class CardAdapter(private val block: Block) : RecyclerView.Adapter<CardHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CardHolder(ItemCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: CardHolder, position: Int) {
            val card = block.assets[position]
            holder.binding.tvTitle.text = card.title
            holder.binding.tvTitle.setTextColor(block.getTextColor())
            // No thumbnail: the config's default image; neither: null, which clears the image.
            val image = card.thumbnail.ifEmpty { AppConfig.getDefaultImageUrl(holder.itemView.context) }
            Picasso.get().load(image?.ifEmpty { null }).into(holder.binding.ivThumb)
            holder.itemView.setOnClickListener {
                // The ViewModel is scoped to the activity, so the audio queue and paywall state
                // are shared with the rest of the main screen.
                val viewModel = ViewModelProvider(holder.itemView.activity())[MainViewModel::class.java]
                // Audio cards skip the paywall check. They play with the block's audioPlayerCards
                // as the queue that playNextCard walks.
                if (card.assetType == "audio") {
                    viewModel.playAudio(card, block.audioPlayerCards)
                } else if (!viewModel.showPaywallIfNeeded(card)) {
                    openAsset(holder.itemView.activity(), card.uuid, card.assetType, "feed")
                }
            }
        }

        /**
         * The row count comes from block.assets, the same list that onBindViewHolder indexes.
         */
        override fun getItemCount() = block.assets.size
    }
}
