package com.callavia.android.mainactivity.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.callavia.android.mainactivity.model.WeatherAlert

/** One weather alert: headline as the title, then the bulletin and the alert's time range. */
class DialogWeatherAlert : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("headline"))
            .setMessage("${args.getString("bulletin")}\n\n${args.getString("date")}")
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        fun create(alert: WeatherAlert, fm: FragmentManager) {
            DialogWeatherAlert().apply {
                arguments = bundleOf(
                    "headline" to alert.headline,
                    "bulletin" to alert.bulletin,
                    "date" to alert.getDisplayedDate()
                )
            }.show(fm, "weather_alert")
        }
    }
}
