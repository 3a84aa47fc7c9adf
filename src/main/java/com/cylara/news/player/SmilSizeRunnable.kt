/*
 * Once the fragment's view is ready, requests SMIL content from the view model using the player
 * config and the container's measured size.
 */
package com.cylara.news.player

import android.graphics.Point

class SmilSizeRunnable(
    private val playerFragment: PlayerFragment,
) : Runnable {

    override fun run() {
        if (playerFragment.isViewReady()) {
            val viewModel = playerFragment.viewModel
            val playerConfig = playerFragment.playerConfig
            val binding = playerFragment.binding
            // Measured sizes stay 0 until layout has run.
            val point = Point(binding.playerContainer.measuredWidth, binding.playerContainer.measuredHeight)
            viewModel.getSmilContent(playerConfig, point)
        }
    }
}
