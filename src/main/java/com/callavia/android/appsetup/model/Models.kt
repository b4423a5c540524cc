package com.callavia.android.appsetup.model

/** A live video slot; start and end are ISO 8601 with offset, e.g. 2026-12-12T10:00:00-0600. */
data class LiveSchedule(val title: String = "", val start: String = "", val end: String = "")

/**
 * One of the profile's notificationTopics, as getNotificationTopics returns them.
 */
data class NotificationTopic(val id: String = "", val title: String = "")

/** A tab of the profile; icon is the drawable NavigationConfig picks for its type. */
data class TabSettings(
    val type: String = "",
    val title: String = "",
    val icon: Int = 0,
    val sectionId: String = "",
    val url: String = ""
)

/** A badge of Customization; no member is read. */
class CardBadge

/** An ad unit override of Monetization; no member is read. */
class AdUnitOverride
