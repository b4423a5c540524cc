package com.callavia.android.sections.model

/** A section (type "section", loaded by id) or a link of the main config's menus. */
data class SectionTopic(
    val id: String = "",
    val title: String = "",
    val link: String = "",
    val type: String = ""
)

/** A titled group of topics in the sections menu. */
data class SectionGroup(
    val id: String,
    val title: String,
    val icon: String,
    val topics: List<SectionTopic>
)
