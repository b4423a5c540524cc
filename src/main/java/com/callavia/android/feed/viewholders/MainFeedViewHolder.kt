package com.callavia.android.feed.viewholders

import com.callavia.android.R
import com.callavia.android.databinding.BlockWeatherAlertsSliderBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.model.WeatherAlert

/** A feed holder that shows one block; MainFeedAdapter binds every holder through it. */
interface MainFeedViewHolder {
    /**
     * Called on every bind, recycled holders included, so it must set all state the holder shows.
     */
    fun bindViewHolder(block: Block)
}

/** Sets the alerts block's title to the alert count, e.g. "3 Weather Alerts". */
fun updateAlertsLabel(binding: BlockWeatherAlertsSliderBinding, alerts: List<WeatherAlert>) {
    // The count both selects the plural form and fills in the number.
    binding.tvTitle.text = binding.root.resources
        .getQuantityString(R.plurals.weather_alerts, alerts.size, alerts.size)
}
