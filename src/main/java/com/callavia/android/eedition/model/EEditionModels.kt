package com.callavia.android.eedition.model

import android.graphics.Bitmap

/**
 * loadPages picks the newest edition by comparing [date] as a string, so dates must sort in date
 * order, e.g. year-month-day.
 */
data class Edition(val id: String = "", val date: String = "")

data class Page(val id: String = "", val page: Int = 0, val preview: String? = null, val section: String = "")

data class PageDetail(
    val imageUrl: String = "",
    val segments: List<Segment> = emptyList(),
    val assets: List<EEditionAsset> = emptyList()
)

/** An area of a page (article, cutout or image) opening the asset [uuid]. */
data class Segment(val id: Int = 0, val type: String = "", val uuid: String = "", val regions: List<Region> = emptyList())

/** A box on the page, in fractions of the page's size. */
data class Region(
    val leftPercent: Double = 0.0,
    val topPercent: Double = 0.0,
    val widthPercent: Double = 0.0,
    val heightPercent: Double = 0.0
)

data class EEditionAsset(val id: String = "", val title: String = "") {
    /** The segment's cutout of the page image; not parsed. */
    @Transient
    var bitmap: Bitmap? = null
}
