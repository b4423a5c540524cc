package com.callavia.android.utilities

import android.app.Activity
import android.util.Log

/** Counts the user's actions (0 app opened, 1 article read, 3 e-edition read) for a later prompt. */
object PromptUtil {
    var articleRead = false
    var eEditionRead = false
    private val counts = mutableMapOf<Int, Int>()

    fun actionTriggered(action: Int, activity: Activity) {
        // An unseen action starts at 0: the third call with action 1 leaves counts[1] = 3.
        counts[action] = (counts[action] ?: 0) + 1
        Log.d("PromptUtil", "action $action x${counts[action]} in ${activity.localClassName}")
    }
}
