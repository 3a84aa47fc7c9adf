/*
 * Inflates the home layout and routes later deep links to the HomeFragments it hosts.
 */
package com.cylara.news

import android.content.Intent
import android.os.Bundle
import com.cylara.news.home.HomeFragment
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint

/** The launcher: hosts the main navigation graph (splash, onboarding, home) and hands deep links to home. */
@AndroidEntryPoint(NbcActivity::class)
class HomeActivity : Hilt_HomeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later calls to getIntent return this deep link instead of
        // the launch intent.
        setIntent(intent)
        // Only HomeFragment children of the navHost are told; if the nav host or its fragments are
        // missing, the chain stops at null and nothing happens.
        supportFragmentManager.findFragmentById(R.id.navHost)?.childFragmentManager?.fragments
            ?.filterIsInstance<HomeFragment>()?.forEach { it.onNewIntent(intent) }
    }
}
