package com.callavia.android.utilities

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.sections.model.SectionTopic

/** The activity behind [context], through any wrappers (Hilt's fragment contexts). */
internal fun findActivity(context: Context): AppCompatActivity? {
    var c: Context? = context
    // Steps through each wrapper's base context; ends at null once a context is neither an
    // AppCompatActivity nor a wrapper.
    while (c != null && c !is AppCompatActivity) c = (c as? ContextWrapper)?.baseContext
    return c as? AppCompatActivity
}

/**
 * Scoped to the activity, so every fragment shares the one MainViewModel.
 */
private fun mainViewModel(context: Context): MainViewModel? =
    findActivity(context)?.let { ViewModelProvider(it)[MainViewModel::class.java] }

/**
 * Opens the asset [id] (of [type], opened from [source]): the server's page for it in the web view.
 */
fun openAsset(context: Context, id: String, type: String, source: String) {
    // Nothing opens when no activity is found; type and source do not change the page.
    mainViewModel(context)?.openFragment("webkit", "https://news.example/static/asset/$id.html")
}

fun Context.openAsset(id: String, type: String, source: String, extra: String) {
    openAsset(this, id, type, source)
}

/** Opens the feed of [topic]; a topic without an id opens its link in the web view. */
fun openSectionTopic(topic: SectionTopic, context: Context) {
    // An empty id marks a link topic.
    if (topic.id.isEmpty()) mainViewModel(context)?.openFragment("webkit", topic.link)
    else mainViewModel(context)?.openFragment("sectionfeed", topic)
}
