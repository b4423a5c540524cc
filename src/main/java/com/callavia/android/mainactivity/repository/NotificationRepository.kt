package com.callavia.android.mainactivity.repository

import com.callavia.android.appsetup.model.NotificationTopic

/** The notification server's calls for this install's token, and the token itself. */
interface NotificationRepository {
    /**
     * registerTokenIfNeeded keeps the token in Prefs only when this or updateFirebaseToken returns
     * true.
     */
    suspend fun registerFirebaseToken(token: String): Boolean

    suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean

    suspend fun getSubscribedTopics(token: String): List<NotificationTopic>

    suspend fun subscribe(token: String, topicId: String): Boolean

    suspend fun unsubscribe(token: String, topicId: String): Boolean

    /**
     * The current token; Prefs keeps the last one the server accepted.
     */
    suspend fun getFirebaseToken(): String
}
