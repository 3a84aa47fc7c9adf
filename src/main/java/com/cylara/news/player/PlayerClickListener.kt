/*
 * Click listener that launches the fragment's reloadVideoOnClick in its view-lifecycle scope, so
 * the reload is cancelled if the view is destroyed.
 */
package com.cylara.news.player

import android.view.View

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

internal class PlayerClickListener(
    private val playerFragment: PlayerFragment,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        playerFragment.viewLifecycleOwner.lifecycleScope.launch {
            playerFragment.reloadVideoOnClick()
        }
    }
}
