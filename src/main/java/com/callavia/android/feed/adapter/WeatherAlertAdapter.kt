/*
 * Lists weather alerts in the platform's two-line row layout, with the headline in text1 and the
 * displayed date in text2, both in the block's text colour. Tapping a row shows that alert in
 * DialogWeatherAlert through the hosting activity's fragment manager.
 */
package com.callavia.android.feed.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.fragment.DialogWeatherAlert
import com.callavia.android.mainactivity.model.WeatherAlert
import com.callavia.android.utilities.activity

/** Weather alerts as rows (headline, time); a tap opens the alert's dialog. */
class WeatherAlertAdapter(private val alerts: List<WeatherAlert>, private val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holder is anonymous and keeps no view references, so each bind looks up the row's text
     * views by id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val alert = alerts[position]
        // The !! throws if the row lacks these ids; simple_list_item_2 provides both text1 and
        // text2.
        val headline = holder.itemView.findViewById<TextView>(android.R.id.text1)!!
        val time = holder.itemView.findViewById<TextView>(android.R.id.text2)!!
        headline.text = alert.headline
        headline.setTextColor(block.getTextColor())
        time.text = alert.getDisplayedDate()
        time.setTextColor(block.getTextColor())
        // The listener is replaced on every bind, so a recycled row opens the alert now bound to
        // it and not an earlier one.
        holder.itemView.setOnClickListener {
            DialogWeatherAlert.create(alert, holder.itemView.activity().supportFragmentManager)
        }
    }

    override fun getItemCount() = alerts.size
}
