/*
 * Maps an integer [kind] to one small single-argument action, so a single class can serve as
 * transitions, lifecycle hooks, view factories and semantics blocks. Each branch casts input to
 * the type it expects and throws ClassCastException on anything else, and several branches do
 * nothing beyond that cast. The result is Unit unless the branch builds something, such as a
 * ContentTransform, a Boolean, a list or a View, which callers must cast back.
 */
package com.cylara.identity.ui.components.input

import android.app.ActivityManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.media3.ui.PlayerView

import com.cylara.identity.ui.providers.PlatformNavigation
import com.cylara.identity.viewmodels.base.AlternativeAuthenticationViewModel
import com.cylara.news.analytics.AnalyticsKit
import com.cylara.news.core.ui.view.NbcAdView
import com.nbcuni.nbcots.nbcdfw.android.R

import timber.log.Timber

/** Shared single-argument callback used across the UI; [kind] selects the behaviour. */
class UiCallbackDispatcher(val kind: Int) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        return when (kind) {
            // Kinds 0 and 1 produce the same crossfade and use the scope only for its type check.
            0 -> {
                input as AnimatedContentTransitionScope<*>
                fadeIn() togetherWith fadeOut()
            }

            1 -> {
                input as AnimatedContentTransitionScope<*>
                fadeIn() togetherWith fadeOut()
            }

            2, 3, 4 -> {
                input as String
                Unit
            }

            5, 6 -> {
                // The scope's target state must be a Boolean: true slides toward Start, false
                // toward End, with entering and leaving content moving the same way.
                val scope = input as AnimatedContentTransitionScope<*>
                val direction = if (scope.targetState as Boolean) {
                    AnimatedContentTransitionScope.SlideDirection.Start
                } else {
                    AnimatedContentTransitionScope.SlideDirection.End
                }
                scope.slideIntoContainer(direction) togetherWith scope.slideOutOfContainer(direction)
            }

            7 -> {
                (input as AlternativeAuthenticationViewModel).onPrimaryAction(null)
                Unit
            }

            8 -> {
                (input as AlternativeAuthenticationViewModel).onSecondaryAction()
                Unit
            }

            9 -> {
                input as PlatformNavigation.CloseReason
                Unit
            }

            10, 11 -> {
                input as String
                Unit
            }

            12 -> {
                // True only for exactly IMPORTANCE_FOREGROUND; any other importance level gives
                // false.
                val info = input as ActivityManager.RunningAppProcessInfo
                info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }

            13 -> {
                val info = input as ActivityManager.RunningAppProcessInfo
                // Copies the package array into a list.
                info.pkgList.toList()
            }

            14 -> {
                (input as AnalyticsKit).start()
                Unit
            }

            15 -> {
                (input as AnalyticsKit).stop()
                Unit
            }

            16 -> {
                (input as AnalyticsKit).reset()
                Unit
            }

            17 -> {
                val isFullScreen = input as Boolean
                Timber.d("Web Chrome Listener - isFullScreen - %s", isFullScreen.toString())
                Unit
            }

            18 -> {
                val context = input as Context
                // With a null root and attachToRoot false, the inflated view comes back unattached
                // and layout params from the XML root are not applied.
                LayoutInflater.from(context).inflate(R.layout.shimmer_fast_guide, null, false)
            }

            19 -> {
                (input as PlayerView).player = null
                Unit
            }

            20 -> {
                val context = input as Context
                // Each call yields a new container whose id comes from View.generateViewId, so it
                // does not clash with ids assigned by aapt.
                FrameLayout(context).apply { id = View.generateViewId() }
            }

            21 -> {
                (input as SemanticsPropertyReceiver).set(SemanticsProperties.Heading, Unit)
                Unit
            }

            22 -> {
                input as SemanticsPropertyReceiver
                Unit
            }

            // Kinds 23 and 24 both tear down the ad view the same way.
            23, 24 -> {
                (input as NbcAdView).destroyAd()
                Unit
            }

            25, 26 -> {
                input as SemanticsPropertyReceiver
                Unit
            }

            27 -> {
                (input as SemanticsPropertyReceiver).heading()
                Unit
            }

            28 -> {
                input as SemanticsPropertyReceiver
                Unit
            }

            else -> {
                (input as SemanticsPropertyReceiver).heading()
                Unit
            }
        }
    }
}
