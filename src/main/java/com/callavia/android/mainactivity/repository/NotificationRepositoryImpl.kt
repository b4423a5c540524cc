package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.firebase.messaging.FirebaseMessaging
import com.callavia.android.appsetup.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
    ) : NotificationRepository
{
    // All actions share this one endpoint and are told apart by the action query parameter.
    private val baseUrl = "https://news-site.example/tncms/webservice/v1/app/notification/"

    /**
     * Async helper method for registering the firebase token.
     */
    override suspend fun registerFirebaseToken(token: String): Boolean = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Boolean> { response ->
            continuation.resume(response)
        }

        // Every call here sends the same fixed profile value alongside the token.
        val queryBuilder = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "register")
            .appendQueryParameter("token", token)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")

        val request = VolleyGetRequest(queryBuilder.build(), continuation, responseListener)

        requestQueue.add(request)

    }

    /**
     * Async helper method for refreshing current firebase token.
     */
    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Boolean> { response ->
            continuation.resume(response)
        }

        // Both the old and new tokens are sent so the server can swap one registration for the
        // other.
        val queryBuilder = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "token_refresh")
            .appendQueryParameter("old_token", oldToken)
            .appendQueryParameter("new_token", newToken)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")

        val request = VolleyGetRequest(queryBuilder.build(), continuation, responseListener)

        requestQueue.add(request)
    }

    /**
     * Async function for calling the api endpoint that gets the
     * subscribed notification topics for a token.
     */
    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic> = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<List<NotificationTopic>> { response ->
            continuation.resume(response)
        }

        // The current time in milliseconds makes each URL unique, so a cached response for an
        // earlier call is not reused.
        val queryBuilder = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "topics")
            .appendQueryParameter("token", token)
            .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")

        val request = VolleyGetRequest(queryBuilder.build(), continuation, responseListener)

        requestQueue.add(request)
    }

    /**
     * Async function for calling the api endpoint to subscribe the user to a topic.
     */
    override suspend fun subscribe(token: String, topicId: String): Boolean = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Boolean> { response ->
            continuation.resume(response)
        }

        // Call the endpoint url and then create and make the volley request
        val queryBuilder = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "subscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")

        // Success or failure arrives as the Boolean parsed by the request; errors rely on the
        // request resuming the continuation.
        val request = VolleyGetRequest(queryBuilder.build(), continuation, responseListener)

        requestQueue.add(request)
    }

    /**
     * Async function for calling the api endpoint to unsubscribe the user from a topic.
     */
    override suspend fun unsubscribe(token: String, topicId: String): Boolean = suspendCoroutine { continuation ->
        val responseListener = Response.Listener<Boolean> { response ->
            continuation.resume(response)
        }

        // Call the endpoint url and then create and make the volley request
        val queryBuilder = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "unsubscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")

        val request = VolleyGetRequest(queryBuilder.build(), continuation, responseListener)

        requestQueue.add(request)
    }

    /**
     * Async helper method for fetching and getting the current firebase token.
     */
    override suspend fun getFirebaseToken(): String = suspendCoroutine { continuation ->
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            continuation.resume(if (task.isSuccessful) task.result ?: "" else "")
        }
    }
}
