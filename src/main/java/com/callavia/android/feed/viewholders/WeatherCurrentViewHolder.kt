/*
 * Shows current conditions for a block using two MainViewModel LiveData streams. Each bind sets
 * colors and the title, then replaces the holder's hourly and daily observers. The hourly stream
 * fills the temperature, icon and short description from its first entry. The daily stream fills
 * the location, description and high/low from its first entry. An empty list changes nothing, so
 * text from an earlier emission stays on screen.
 */
package com.callavia.android.feed.viewholders

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.databinding.BlockWeatherCurrentBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.utilities.activity
import com.callavia.android.utilities.WeatherUtil
import java.util.Locale
import android.view.View

class WeatherCurrentViewHolder(val binding: BlockWeatherCurrentBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    /** The observers of the last bind, removed when the holder is bound again. */
    private var hourlyObserver: Observer<List<HourlyWeather>>? = null
    private var dailyObserver: Observer<List<DailyWeather>>? = null

    override fun bindViewHolder(block: Block) {
        binding.clMain.setBackgroundColor(block.getBackgroundColor())

        // An empty title hides the title view. The accent bar is handled separately below, so it
        // can show without a title.
        if(block.title.isEmpty()) {
            binding.tvTitle.visibility = View.GONE
        } else {
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(CustomizationConfig.blockTitleColor)
            binding.tvTitle.visibility = View.VISIBLE
        }

        binding.vAccent.visibility = if (block.accentBarVisibility) View.VISIBLE else View.GONE
        binding.vAccent.setBackgroundColor(block.getAccentColor())

        binding.tvLocation.setTextColor(block.getTextColor())
        binding.tvWeatherIcon.setTextColor(block.getTextColor())
        binding.tvTemperature.setTextColor(block.getTextColor())
        binding.tvShortDescription.setTextColor(block.getTextColor())
        binding.tvHiLo.setTextColor(block.getTextColor())
        binding.tvDescription.setTextColor(block.getTextColor())

        val mainViewModel =
            ViewModelProvider(itemView.activity()).get(MainViewModel::class.java)

        // The activity is the lifecycle owner, so the last bind's observers are removed before
        // this bind adds its own.
        hourlyObserver?.let { mainViewModel.hourlyWeather.removeObserver(it) }
        dailyObserver?.let { mainViewModel.dailyWeather.removeObserver(it) }
        // Only the first hourly entry is used. A temperature of 72 is formatted as "72°". The icon
        // typeface is set before the text because the icon is drawn as a glyph in that font.
        hourlyObserver = Observer { hourlyWeathers: List<HourlyWeather> ->
            if (hourlyWeathers.isNotEmpty()) {
                val hourlyWeather =
                    hourlyWeathers[0]

                binding.tvTemperature.text = String.format(
                    Locale.getDefault(),
                    "%d°",
                    hourlyWeather.temperature,
                )
                binding.tvWeatherIcon.typeface = WeatherUtil.getWeatherIconTypeface(
                    itemView.context
                )
                binding.tvWeatherIcon.text = WeatherUtil.getIcon(
                    hourlyWeather.iconCode,
                    itemView.context
                )
                binding.tvShortDescription.text = hourlyWeather.conditions
            }
        }
        // The observers are registered with the activity, so they outlive a single bind. That is
        // why the earlier observers are removed above, since otherwise each rebind would add
        // another observer that writes into the same views.
        mainViewModel.hourlyWeather.observe(itemView.activity(), hourlyObserver!!)

        dailyObserver = Observer { dailyWeathers: List<DailyWeather> ->
            if (dailyWeathers.isNotEmpty()) {
                val dailyWeather = dailyWeathers[0]
                // City and state are joined with a comma, so "Springfield" and "IL" become
                // "Springfield, IL".
                binding.tvLocation.text = String.format(
                    "%s, %s",
                    dailyWeather.city,
                    dailyWeather.state
                )
                binding.tvDescription.text = dailyWeather.description
                // A high of 80 and a low of 62 become "H:80° L:62°".
                binding.tvHiLo.text = String.format(
                    Locale.getDefault(), "H:%d° L:%d°",
                    dailyWeather.highTemp, dailyWeather.lowTemp
                )
            }
        }
        // If the daily stream already holds a value, LiveData delivers it to this new observer
        // once the activity is at least started.
        mainViewModel.dailyWeather.observe(itemView.activity(), dailyObserver!!)
    }
}
