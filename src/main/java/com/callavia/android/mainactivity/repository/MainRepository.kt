package com.callavia.android.mainactivity.repository

import com.callavia.android.feed.model.Marker

/** Video markers, the public IP and the profile's versions. */
interface MainRepository {
    /**
     * Both marker calls take the user's auth token; the other two take none.
     */
    suspend fun setVideoMarker(assetId: String, timestamp: Long, authToken: String)

    suspend fun getPublicIp(): String

    suspend fun getAppManProfiles(profile: String): List<Pair<Int, String>>

    suspend fun getRecentMarkers(authToken: String): List<Marker>
}
