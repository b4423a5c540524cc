package com.callavia.android.db

import android.content.Context
import com.callavia.android.AppController

/** The app's kept values, in the SharedPreferences of AppController.appContext. */
object Prefs {
    /**
     * Looked up on each use; needs appContext, which is set once AppController.onCreate has run.
     */
    private val prefs
        get() = AppController.appContext.getSharedPreferences("callavia", Context.MODE_PRIVATE)

    private fun get(key: String): String = prefs.getString(key, "") ?: ""

    /**
     * apply writes to disk in the background; the new value is readable at once.
     */
    private fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /** The profile JSON, "" before the first start. */
    fun getProfile(): String = get("profile")

    fun setProfile(json: String) = put("profile", json)

    /** The main config JSON, "" before the first start. */
    fun getMainConfig(): String = get("main_config")

    fun setMainConfig(json: String) = put("main_config", json)

    /** The zip code the user chose, "" when none. */
    fun getZipcode(): String = get("zipcode")

    fun setZipcode(zip: String) = put("zipcode", zip)

    var isFitToHeight: Boolean
        get() = prefs.getBoolean("fit_to_height", false)
        set(value) = prefs.edit().putBoolean("fit_to_height", value).apply()

    fun getFirebaseToken(): String = get("firebase_token")

    fun setFirebaseToken(token: String) = put("firebase_token", token)

    fun getFreeArticleCount(): Int = prefs.getInt("free_articles", 0)

    /**
     * Stored as an Int under its own key, unlike the String values read by get.
     */
    fun setFreeArticleCount(n: Int) = prefs.edit().putInt("free_articles", n).apply()
}
