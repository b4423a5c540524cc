/*
 * Tells Hilt which implementation to inject for each repository interface, and provides the shared
 * Volley queue. Each @Binds maps an interface to its @Inject-constructed implementation without a
 * hand-written factory. The companion's @Provides method builds the RequestQueue once for the
 * whole app, so every repository that injects it sends through the same queue.
 */
package com.callavia.android.di

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.callavia.android.appsetup.ConfigRepository
import com.callavia.android.appsetup.ConfigRepositoryImpl
import com.callavia.android.eedition.repository.EEditionRepository
import com.callavia.android.eedition.repository.EEditionRepositoryImpl
import com.callavia.android.mainactivity.repository.MainRepository
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepository
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import com.callavia.android.search.repository.SearchRepository
import com.callavia.android.search.repository.SearchRepositoryImpl
import com.callavia.android.utilities.network.serverUrl
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Installed in SingletonComponent, so its bindings live as long as the application.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {
    @Binds
    abstract fun configRepository(impl: ConfigRepositoryImpl): ConfigRepository

    @Binds
    abstract fun mainRepository(impl: MainRepositoryImpl): MainRepository

    @Binds
    abstract fun notificationRepository(impl: NotificationRepositoryImpl): NotificationRepository

    @Binds
    abstract fun weatherRepository(impl: WeatherRepositoryImpl): WeatherRepository

    @Binds
    abstract fun searchRepository(impl: SearchRepositoryImpl): SearchRepository

    @Binds
    abstract fun eEditionRepository(impl: EEditionRepositoryImpl): EEditionRepository

    /**
     * Provides methods sit in the companion so Dagger can call them without an AppModule instance.
     */
    companion object {
        /** The one request queue; every request's URL goes through the server setting (serverUrl). */
        @Provides
        @Singleton
        fun requestQueue(@ApplicationContext context: Context): RequestQueue =
            Volley.newRequestQueue(context, HurlStack { url -> serverUrl(url) })
    }
}
