/*
 * A process-wide product name that stays null until the host assigns it; eventDetails sends it as
 * Product.
 */
package com.cylara.identity

/** Settings the host app gives the SDK. */
object IdentityCommonConfig {
    var product: String? = null
}
