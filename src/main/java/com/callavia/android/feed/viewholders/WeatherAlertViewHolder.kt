/*
 * Shows weather alerts as a vertical card list. CardsViewHolder's bind runs first, then alerts are
 * fetched for the block's zip code, or the profile's zip code when the block has none. On the UI
 * thread, the list gets a fresh layout manager and adapter, or the title and list are hidden when
 * there are no alerts.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.WeatherAlertAdapter
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.model.WeatherAlert
import com.callavia.android.utilities.activity

class WeatherAlertViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)

        val viewModel: MainViewModel = ViewModelProvider(itemView.activity()).get(
            MainViewModel::class.java
        )
        // An empty block zip code means the profile's zip code is used instead.
        val city = if(block.zipcode.isEmpty()) ProfileConfig.zipcode else block.zipcode
        viewModel.getWeatherAlerts(city) { alerts: List<WeatherAlert> ->
            itemView.activity().runOnUiThread {
                if(alerts.isEmpty()) {
                    binding.tvTitle.visibility = View.GONE
                    binding.rvCards.visibility = View.GONE
                } else {
                    // The list is made visible again here because a rebind with alerts must undo
                    // an earlier empty result.
                    binding.rvCards.visibility = View.VISIBLE
                    binding.rvCards.layoutManager = LinearLayoutManager(binding.root.activity())
                    binding.rvCards.adapter = WeatherAlertAdapter(alerts, block)
                }
            }
        }
    }
}
