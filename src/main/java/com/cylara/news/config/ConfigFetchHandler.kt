/*
 * Downloads the configuration JSON with OkHttp on the IO dispatcher and compares it with the
 * config ConfigUtils holds. If it differs, the new config is stored there. Then every registered
 * listener is called on the main thread. Each fetchConfig call registers its listener and starts
 * its own fetch. Listeners stay registered until removeListener, so they also hear about fetches
 * that other callers start later.
 */
package com.cylara.news.config

import android.content.Context
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.network.model.config.Config
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Fetches the configuration and tells the registered listeners, on the main thread: changed with the new config, or
 * not changed (null) when the fetch failed or brought the config already held.
 */
@Singleton
class ConfigFetchHandler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferenceStorage: PreferenceStorage,
    private val configUtils: ConfigUtils,
    private val client: OkHttpClient,
) {
    /**
     * An insertion-ordered set: listeners are called in registration order, and a listener added
     * twice is still called only once per fetch.
     */
    private val listeners = linkedSetOf<ConfigChangeListener>()
    private val scope = CoroutineScope(Dispatchers.Main)

    fun fetchConfig(listener: ConfigChangeListener) {
        listeners.add(listener)
        scope.launch {
            val config = withContext(Dispatchers.IO) { download() }
            // Uses Config equality. A failed fetch (null) is never a change. With nothing loaded,
            // the comparison is against null, so the first successful fetch always counts as
            // changed.
            val changed = config != null && config != configUtils.currentConfig().takeIf { configUtils.isConfigLoaded() }
            // Stored before any listener runs, so listeners that read ConfigUtils see the new
            // config.
            if (changed) configUtils.update(config!!)
            // Iterates over a copy, so a listener can remove itself inside its callback.
            listeners.toList().forEach { it.onConfigChanged(changed, if (changed) config else null) }
        }
    }

    fun removeListener(listener: ConfigChangeListener) {
        listeners.remove(listener)
    }

    private fun download(): Config? = try {
        // The mock-endpoint preference chooses which endpoint string resource is fetched.
        val url = context.getString(if (preferenceStorage.isMockEndpoint) R.string.config_endpoint_mock else R.string.config_endpoint)
        // use closes the response; a status outside 2xx gives null.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) json.decodeFromString<Config>(response.body!!.string()) else null
        }
    } catch (e: Exception) {
        // Network, parse and missing-body errors are logged and become null, which listeners
        // receive as "not changed".
        Timber.d(e, "Config fetch failed")
        null
    }

    companion object {
        /**
         * Unknown keys in the server JSON are skipped instead of failing the decode.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
