package com.callavia.android.appsetup.config

import com.callavia.android.R
import com.callavia.android.appsetup.model.TabSettings

/** The profile's tabs. */
object NavigationConfig {
    /** The tabs, each with the icon of its type. */
    fun getTabs(): List<TabSettings> = ProfileConfig.profile.tabs.map {
        // A copy, so the parsed profile keeps its own icon values. A type not listed here, e.g.
        // "for_you", gets the sections icon.
        it.copy(icon = when (it.type) {
            "home" -> R.drawable.ic_tab_home
            "eedition" -> R.drawable.ic_tab_eedition
            "search" -> R.drawable.ic_tab_search
            "profile" -> R.drawable.ic_tab_profile
            else -> R.drawable.ic_tab_sections
        })
    }

    /** Whether a tab carries MainActivity's [tag] (an e-edition tab with a URL is "webkit"). */
    fun tabExists(tag: String): Boolean = ProfileConfig.profile.tabs.any {
        tag == when {
            // An e-edition tab without a URL keeps the tag "eedition".
            it.type == "eedition" && it.url.isNotEmpty() -> "webkit"
            it.type == "for_you" -> "foryou"
            else -> it.type
        }
    }
}
