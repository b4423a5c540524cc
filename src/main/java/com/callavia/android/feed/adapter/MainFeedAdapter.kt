/*
 * Turns a list of feed blocks into rows whose holder follows each block's style. getItemViewType
 * maps a style to its index in the styles list, onCreateViewHolder builds the holder for that
 * index, and onBindViewHolder passes the block at the same position to the holder through
 * MainFeedViewHolder.
 */
package com.callavia.android.feed.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.databinding.BlockWeatherAlertsSliderBinding
import com.callavia.android.databinding.BlockWeatherCurrentBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.CardsViewHolder
import com.callavia.android.feed.viewholders.MainFeedViewHolder
import com.callavia.android.feed.viewholders.WeatherAlertSliderViewHolder
import com.callavia.android.feed.viewholders.WeatherAlertViewHolder
import com.callavia.android.feed.viewholders.WeatherCurrentViewHolder

/** The feed adapter: a holder per Block.style, a card list for any other style. */
class MainFeedAdapter(private val blocks: List<Block>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list order is the view type: indexes 0, 1 and 2 pick the holders in onCreateViewHolder,
     * so reordering or inserting here changes which holder each style gets.
     */
    private val styles = listOf("weather_current", "weather_alerts", "weather_alerts_slider")

    /**
     * indexOf gives -1 for a style that is not listed, so "cards" gives -1, which falls to the
     * else branch and a CardsViewHolder.
     */
    override fun getItemViewType(position: Int) = styles.indexOf(blocks[position].style)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> WeatherCurrentViewHolder(BlockWeatherCurrentBinding.inflate(inflater, parent, false))
            // Alerts reuse the card-list layout but get their own holder.
            1 -> WeatherAlertViewHolder(BlockCardsBinding.inflate(inflater, parent, false))
            2 -> WeatherAlertSliderViewHolder(BlockWeatherAlertsSliderBinding.inflate(inflater, parent, false))
            else -> CardsViewHolder(BlockCardsBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * The cast needs every holder built in onCreateViewHolder to implement MainFeedViewHolder; one
     * that does not makes this line throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MainFeedViewHolder).bindViewHolder(blocks[position])
    }

    override fun getItemCount() = blocks.size
}
