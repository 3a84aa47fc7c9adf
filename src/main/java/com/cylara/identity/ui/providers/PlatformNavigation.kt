/*
 * Declares only the reasons the identity flow can close: completed or cancelled.
 */
package com.cylara.identity.ui.providers

/** How the identity screens hand control back to the app. */
interface PlatformNavigation {
    /** Why the identity screens closed. */
    enum class CloseReason {
        COMPLETED,
        CANCELLED,
    }
}
