/*
 * Single-method callback that implementers use to handle a share action.
 */
package com.cylara.news.player

interface ShareListener {
    fun onShare()
}
