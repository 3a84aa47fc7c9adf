/*
 * Wraps one orientation value, portrait or landscape, fixed when the object is built.
 */
package com.cylara.identity

/** The device an analytics event is sent from. */
class DeviceContext(val orientation: Orientation) {
    enum class Orientation { PORTRAIT, LANDSCAPE }
}
