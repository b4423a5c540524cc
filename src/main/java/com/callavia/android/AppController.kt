package com.callavia.android

import android.app.Application
import android.content.Context
import android.net.Uri
import com.callavia.android.utilities.network.serverUrl
import com.squareup.picasso.Picasso
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class AppController : Hilt_AppController() {

    override fun onCreate() {
        // Set before super.onCreate, which runs Hilt's injection, so code reached from there can
        // already use Prefs.
        appContext = this
        super.onCreate()
        // Every image URL goes through the server setting, like the request queue's.
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).requestTransformer { request ->
                request.uri?.let {
                    request.buildUpon().setUri(Uri.parse(serverUrl(it.toString()))).build()
                } ?: request
            }.build())
        } catch (e: IllegalStateException) {
            // Already set: Robolectric creates the Application again for each test.
        }
    }

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }
}
