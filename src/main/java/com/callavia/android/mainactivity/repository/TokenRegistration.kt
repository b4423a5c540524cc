package com.callavia.android.mainactivity.repository

import com.callavia.android.db.Prefs

/**
 * Registers this install's Firebase token, or swaps the earlier one kept in Prefs for it, and keeps it in Prefs
 * once the server accepts it. A failed call leaves Prefs as it was, so the next start tries again.
 */
suspend fun NotificationRepository.registerTokenIfNeeded() {
    val token = getFirebaseToken()
    val earlier = Prefs.getFirebaseToken()
    // An empty or unchanged token makes no call.
    if (token.isEmpty() || token == earlier) return
    val accepted = runCatching {
        // With no earlier token it registers; otherwise it swaps the earlier one for the new one.
        if (earlier.isEmpty()) registerFirebaseToken(token) else updateFirebaseToken(earlier, token)
    }.getOrDefault(false)
    if (accepted) Prefs.setFirebaseToken(token)
}
