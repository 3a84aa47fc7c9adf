/*
 * The index picks which body runs on the single untyped argument. The bodies format phone-number
 * match groups, set HTTP timeouts, pull data from a one-time-code response, test sheet visibility,
 * make semantics calls and build fade transitions; many indices only cast and return Unit. Every
 * body casts p1 without checking, so a wrong argument type for an index throws ClassCastException.
 */
package com.cylara.identity.helpers

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.k
import androidx.compose.animation.o
import androidx.compose.animation.togetherWith
import androidx.compose.material3.SheetValue
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.l
import androidx.compose.ui.semantics.s
import com.cylara.identity.network.IdentityRequestBuilder
import com.cylara.identity.network.responses.OneTimeCodeInitResponse
import io.ktor.client.plugins.HttpTimeoutConfig

// Shared body for several small lambdas, selected by index
class LambdaDispatcher(val index: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when(index) {
            // Formats like formatPhone: group 1 in parentheses, group 2 after a space, group 3
            // after a hyphen. Blank groups are skipped, and group 0, the whole match, matches no
            // branch. Example: 5551234567 gives (555) 123-4567, returned as a StringBuilder rather
            // than a String.
            0 -> {
                val result = p1 as MatchResult
                val builder = StringBuilder()
                result.groupValues.forEachIndexed { i, value ->
                    if (value.isNotBlank()) {
                        when (i) {
                            1 -> builder.append("($value)")
                            2 -> builder.append(" $value")
                            3 -> builder.append("-$value")
                        }
                    }
                }
                builder
            }
            1 -> {
                val config = p1 as HttpTimeoutConfig
                // All three Ktor timeouts are set to the same 45 000 ms.
                config.requestTimeoutMillis = 45000L
                config.connectTimeoutMillis = 45000L
                config.socketTimeoutMillis = 45000L
                Unit
            }
            // These indices only check the argument type and return Unit; any other type throws.
            2, 3 -> {
                p1 as IdentityRequestBuilder
                Unit
            }
            4 -> (p1 as OneTimeCodeInitResponse).data
            // True for every sheet state except Hidden.
            5 -> (p1 as SheetValue) != SheetValue.Hidden
            6, 7, 8, 9, 21, 22, 23, 24, 26 -> {
                p1 as String
                Unit
            }
            10 -> {
                p1 as Int?
                Unit
            }
            11 -> {
                (p1 as SemanticsPropertyReceiver).l()
                Unit
            }
            12, 13, 25 -> {
                p1 as AnimatedContentTransitionScope<*>
                fadeIn() togetherWith fadeOut()
            }
            // Combines fadeIn with k and fadeOut with o, handing them indices 15 and 16, each of
            // which negates the Int it receives.
            14 -> {
                p1 as AnimatedContentTransitionScope<*>
                (fadeIn() + k(LambdaDispatcher(15) as (Int) -> Int)).togetherWith(fadeOut() + o(LambdaDispatcher(16) as (Int) -> Int))
            }
            15, 16 -> -(p1 as Int)
            17, 20 -> {
                p1 as SemanticsPropertyReceiver
                Unit
            }
            // Same as 14, but both sides get index 19, which returns its Int unchanged.
            18 -> {
                p1 as AnimatedContentTransitionScope<*>
                (fadeIn() + k(LambdaDispatcher(19) as (Int) -> Int)).togetherWith(fadeOut() + o(LambdaDispatcher(19) as (Int) -> Int))
            }
            19 -> p1 as Int
            27 -> {
                p1 as Boolean
                Unit
            }
            28 -> {
                (p1 as SemanticsPropertyReceiver).s(0)
                Unit
            }
            else -> {
                p1 as AnimatedContentTransitionScope<*>
                fadeIn() togetherWith fadeOut()
            }
        }
    }
}
