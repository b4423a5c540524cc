package com.callavia.android.appsetup

import com.android.volley.Response
import com.callavia.android.appsetup.model.Config
import com.callavia.android.appsetup.model.LiveSchedule
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** The configuration calls: profile, main config, live schedule, section feed and section config. */
interface ConfigRepository {
    /** The profile JSON of [versionSelected], or of the newest version for 0. */
    suspend fun getProfile(versionSelected: Int): String?

    /** The main config JSON the profile's [suffix] names. */
    suspend fun getMainConfig(suffix: String): String?

    suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule>

    /** The feed JSON at [url], for SectionConfig.setConfiguration. */
    suspend fun getSectionFeed(url: String): String

    /**
     * Returns the section's config already parsed, unlike getSectionFeed, which returns raw JSON.
     */
    suspend fun getSectionConfig(id: String): Config?
}

/** Resumes with the profile JSON as the server sent it. */
fun profileResponseListener(continuation: Continuation<String?>): Response.Listener<String> =
    Response.Listener { continuation.resume(it) }

/** Resumes with the main config JSON as the server sent it. */
fun mainConfigResponseListener(continuation: Continuation<String?>): Response.Listener<String> =
    Response.Listener { continuation.resume(it) }

/**
 * Resumes with the schedule list as the request parsed it. Like the other listeners here, each
 * serves one request: a continuation resumed a second time throws IllegalStateException.
 */
fun liveVideoScheduleResponseListener(
    continuation: Continuation<List<LiveSchedule>>
): Response.Listener<List<LiveSchedule>> = Response.Listener { continuation.resume(it) }

/** Resumes with the feed JSON as the server sent it. */
fun sectionFeedResponseListener(continuation: Continuation<String>): Response.Listener<String> =
    Response.Listener { continuation.resume(it) }
