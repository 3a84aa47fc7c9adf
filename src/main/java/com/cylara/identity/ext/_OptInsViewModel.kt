/*
 * Lists a view model's opt-in keys, minus the configured ignored ones, as an ArrayList; a null
 * receiver gives an empty list.
 */
package com.cylara.identity.ext

import com.cylara.identity.config.OptInsConfig
import com.cylara.identity.viewmodels.base.OptInsViewModel

/**
 * Removes any optIns keys provided from OptInsConfig.ignoredOptIns
 */
fun OptInsViewModel?.filterOptInKeys(): ArrayList<String> {
    return (this?.optIns()?.keys?.toList() ?: emptyList())
        .filterNot { OptInsConfig.ignoredOptIns.contains(it) }
        .let { arrayListOf(*it.toTypedArray()) }
}
