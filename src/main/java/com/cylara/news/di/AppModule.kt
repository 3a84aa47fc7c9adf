/*
 * Hilt bindings for the whole app. Interfaces are bound to their implementations, and the HTTP
 * client and WorkManager are provided.
 */
package com.cylara.news.di

import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.SharedPreferenceStorage
import com.cylara.news.core.auth.AuthRepository
import com.cylara.news.core.auth.IdentityAuthRepository
import android.content.Context
import androidx.work.WorkManager
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {
    /**
     * Any injection of PreferenceStorage receives SharedPreferenceStorage; the same pattern binds
     * AuthRepository below.
     */
    @Binds
    abstract fun preferenceStorage(storage: SharedPreferenceStorage): PreferenceStorage

    @Binds
    abstract fun authRepository(repository: IdentityAuthRepository): AuthRepository

    /**
     * The provides methods sit in the companion because an abstract module with Binds cannot hold
     * instance methods.
     */
    companion object {
        @Provides
        @Singleton
        fun okHttpClient(): OkHttpClient = OkHttpClient()

        /**
         * Not scoped, but WorkManager.getInstance returns the process-wide instance anyway.
         */
        @Provides
        fun workManager(@ApplicationContext context: Context): WorkManager = WorkManager.getInstance(context)
    }
}
