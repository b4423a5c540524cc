/* Stand-in for the analytics service: events go to Android's log; no analytics server is called. */
package com.callavia.android.utilities

import android.util.Log
import kotlinx.serialization.json.JsonObject

object AnalyticsCollector {
    private const val TAG = "Analytics"

    fun sendSegmentEvent(event: String, message: JsonObject) {
        // JsonObject's toString writes the message as JSON text.
        Log.i(TAG, "$event: $message")
    }

    fun sendSegmentScreenEvent(name: String) {
        Log.i(TAG, "segment screen: $name")
    }

    fun sendScreenEvent(name: String) {
        Log.i(TAG, "screen: $name")
    }
}
