package com.callavia.android.search.model

import com.callavia.android.feed.model.Card

/** A page of [items] (or all loaded) and the [total]. */
data class SearchResult(val items: List<Card> = emptyList(), val total: Int = 0)
