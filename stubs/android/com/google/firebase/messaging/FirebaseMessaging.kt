/*
 * Stand-in for Firebase Cloud Messaging, which no registry here serves: the token is made once per install (a random
 * UUID) and kept in the app's preferences; no message is ever received.
 */
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context
            val prefs = app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            // The task is already completed here; the SDK's token task completes asynchronously.
            return Tasks.forResult(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
