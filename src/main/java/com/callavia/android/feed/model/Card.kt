package com.callavia.android.feed.model

/** One asset in a feed block or a search result; assetType "audio" plays in the audio bar. */
data class Card(
    val uuid: String = "",
    val title: String = "",
    val assetType: String = "",
    val thumbnail: String = "",
    val audioUrl: String = "",
    val premium: Boolean = false,
    val relatedContent: List<RelatedContent> = emptyList()
)

/**
 * Both fields default to empty, so an item lacking either one still builds.
 */
data class RelatedContent(val uuid: String = "", val title: String = "")

/** Where the user stopped in a video. */
data class Marker(val assetId: String = "", val seconds: Long = 0)
