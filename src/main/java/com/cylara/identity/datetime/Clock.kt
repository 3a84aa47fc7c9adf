/*
 * Wraps the system time from kotlinx-datetime in the SDK's own Instant type.
 */
package com.cylara.identity.datetime

/** The SDK's clock, giving its own [Instant]. */
object Clock {
    fun now() = Instant(kotlinx.datetime.Clock.System.now())
}

data class Instant(val value: kotlinx.datetime.Instant)
