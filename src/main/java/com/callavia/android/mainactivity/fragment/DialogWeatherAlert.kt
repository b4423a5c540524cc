package com.callavia.android.mainactivity.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.mainactivity.model.WeatherAlert

/** One weather alert: headline as the title, then the bulletin and the alert's time range. */
class DialogWeatherAlert : DialogSimpleMessage() {

    companion object {
        /**
         * Each call shows a new dialog; an alert dialog already on screen is not replaced.
         */
        fun create(alert: WeatherAlert, fm: FragmentManager) {
            DialogWeatherAlert().apply {
                // For example, the bulletin, a blank line, then the alert's time range.
                arguments = bundleOf(
                    ARG_TITLE to alert.headline,
                    ARG_MESSAGE to "${alert.bulletin}\n\n${alert.getDisplayedDate()}"
                )
            }.show(fm, "weather_alert")
        }
    }
}
