/*
 * Callback for a configuration fetch: a changed flag, plus the new config or null.
 */
package com.cylara.news.config

import com.cylara.news.network.model.config.Config

interface ConfigChangeListener {
    fun onConfigChanged(configurationChanged: Boolean, configResponse: Config?)
}
