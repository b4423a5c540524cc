/*
 * Shows the weather alerts for a block's zip code, or the profile's zip code when the block has
 * none, in a horizontal pager that wraps around. Each bind styles the title and accent bar, then
 * asks MainViewModel for alerts and applies the result on the UI thread. An empty result hides the
 * title and pager. Otherwise the pager gets an adapter with one padding page at each end, plus a
 * page callback that jumps from a padding page to the real page showing the same alert. The
 * adapter and the callback share one alert list, so the wrap positions always match the page
 * count.
 */
package com.callavia.android.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.appsetup.config.CustomizationConfig
import com.callavia.android.appsetup.config.ProfileConfig
import com.callavia.android.databinding.BlockWeatherAlertsSliderBinding
import com.callavia.android.databinding.ItemWeatherAlertSliderBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mainactivity.fragment.DialogWeatherAlert
import com.callavia.android.mainactivity.model.WeatherAlert
import com.callavia.android.utilities.activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WeatherAlertSliderViewHolder(val binding: BlockWeatherAlertsSliderBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    /** The pager's wrap-around callback from the last bind, unregistered when alerts come again. */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null

    override fun bindViewHolder(block: Block) {
        // The accent bar is shown only with a title: its visibility and color are set inside this
        // branch, and both views are hidden otherwise.
        if (block.title.isNotEmpty()) binding.tvTitle.apply {
            visibility = View.VISIBLE
            setTextColor(CustomizationConfig.blockTitleColor)
            text = block.title
            binding.vAccent.visibility = if (block.accentBarVisibility) View.VISIBLE else View.GONE
            binding.vAccent.setBackgroundColor(block.getAccentColor())
        } else {
            binding.tvTitle.visibility = View.GONE
            binding.vAccent.visibility = View.GONE
        }

        val viewModel: MainViewModel = ViewModelProvider(itemView.activity()).get(MainViewModel::class.java)
        val city = if (block.zipcode.isEmpty()) {
            ProfileConfig.zipcode
        } else {
            block.zipcode
        }
        // The callback switches to the UI thread before touching any view.
        viewModel.getWeatherAlerts(city) { alerts: List<WeatherAlert> ->
            itemView.activity().runOnUiThread {
                if (alerts.isEmpty()) {
                    binding.tvTitle.visibility = View.GONE
                    binding.vpAlerts.visibility = View.GONE
                } else {
                    binding.vpAlerts.visibility = View.VISIBLE
                    binding.vpAlerts.adapter = WeatherSliderItemAdapter(alerts, block)
                    // The previous bind's callback is removed first, so only this list's count wraps.
                    pageCallback?.let { binding.vpAlerts.unregisterOnPageChangeCallback(it) }
                    pageCallback = object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            // With 3 alerts the pages are 0 to 4. Page 0 shows alert 3, and after
                            // 500 ms it jumps without animation to page 3, which shows the same
                            // alert. Page 4 shows alert 1 and jumps to page 1.
                            if (position == 0) {
                                binding.vpAlerts.postDelayed({
                                    binding.vpAlerts.setCurrentItem(alerts.size, false)
                                }, 500)
                            } else if (position == alerts.size + 1) {
                                binding.vpAlerts.postDelayed({
                                    binding.vpAlerts.setCurrentItem(1, false)
                                }, 500)
                            }
                        }
                    }
                    binding.vpAlerts.registerOnPageChangeCallback(pageCallback!!)
                    // Starting on page 1 puts the first real alert on screen with a padding page
                    // on each side, so a swipe either way can wrap.
                    binding.vpAlerts.setCurrentItem(1)

                    // Running this in the activity's lifecycleScope cancels it when the activity
                    // is destroyed.
                    binding.root.activity().lifecycleScope.launch(Dispatchers.Main) {
                        updateAlertsLabel(binding, alerts)
                    }
                }
            }
        }
    }

    /**
     * The adapter only receives a non-empty list, because the empty case returns before it is
     * built. That keeps the index computed for page 0 from becoming -1.
     */
    private inner class WeatherSliderItemAdapter(
        private val alerts: List<WeatherAlert>,
        private val block: Block
    ) :
        RecyclerView.Adapter<WeatherSliderItemHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            WeatherSliderItemHolder(
                ItemWeatherAlertSliderBinding.inflate(
                    LayoutInflater.from(itemView.context),
                    parent, false
                )
            )

        /**
         * Pager positions map to alert indices as follows: position 0 maps to the last alert,
         * position size + 1 maps to the first, and any other position p maps to p - 1.
         */
        override fun onBindViewHolder(holder: WeatherSliderItemHolder, position: Int) {
            val adjustedPosition: Int
            if (position == 0) {
                // This is the pseudo LAST slide, so show the last REAL slide:
                adjustedPosition = alerts.size - 1
            } else if (position == alerts.size + 1) {
                // This is the pseudo FIRST slide, so show the first REAL slide:
                adjustedPosition = 0
            } else {
                // This is a real slide, so adjust it to the actual alerts list, positioned within the "fake" bounds:
                adjustedPosition = position - 1
            }

            val alert = alerts[adjustedPosition]
            val binding = holder.binding
            binding.tvCount.setBackgroundColor(block.getAccentColor())
            binding.tvCount.setTextColor(block.accentTextColor)
            // The label is 1-based and follows the mapped index, so with 3 alerts both page 0 and
            // page 3 read "3/3".
            binding.tvCount.text = "${adjustedPosition + 1}/${alerts.size}"

            binding.root.setBackgroundColor(block.getBackgroundColor())
            binding.tvTitle.setTextColor(block.getTextColor())
            binding.tvTapForDetails.setTextColor(block.getAccentColor())
            binding.tvLocation.setTextColor(block.getTextColor())
            binding.tvTime.setTextColor(block.getTextColor())

            binding.tvTitle.text = "${alert.urgency}: ${alert.type}"
            binding.tvLocation.text = alert.geographicName
            binding.tvTime.text = alert.getDisplayedDate()

            // A tap opens the alert dialog for the alert shown on this page, including when the
            // page is a padding copy.
            binding.root.setOnClickListener {
                DialogWeatherAlert.create(alert, binding.root.activity().supportFragmentManager)
            }
        }

        /**
         * The two extra items are the padding pages at positions 0 and alerts.size + 1.
         */
        override fun getItemCount(): Int {
            return alerts.size + 2
        }
    }

    private class WeatherSliderItemHolder(val binding: ItemWeatherAlertSliderBinding) :
        RecyclerView.ViewHolder(binding.root)
}
