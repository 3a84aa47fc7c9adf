/*
 * Page context for analytics: EventParams bundles optional page and referral strings, all null by
 * default, while the enums supply the names that events report.
 */
package com.cylara.identity.mparticle.params

/** The page an analytics event comes from, and how the user got there. */
class EventParams(
    val pageName: String? = null,
    val pageType: String? = null,
    val openType: String? = null,
    val referringPage: String? = null,
    val referrer: String? = null,
    val registrationReferrer: String? = null,
)

/** The SDK's pages, named in events by [pageEventName]. */
enum class PageName {
    LOGIN,
    LOGIN_WITH_PASSWORD,
    PASSWORDLESS_LOGIN_FORK,
    AUTHENTICATE_SINGLE_LANE,
    CREATE_PROFILE_OPTIONS,
    CREATE_PROFILE_FIRST_PARTY,
    COMPLETE_PROFILE_ADHOC,
    COMPLETE_PROFILE_CREATE,
    COMPLETE_PROFILE_LOGIN,
    ADD_SHIPPING_ADDRESS,
    UNKNOWN;

    /**
     * This is the constant's own name, for example LOGIN_WITH_PASSWORD, so renaming a constant
     * changes the page names that are reported.
     */
    val pageEventName: String get() = name
}

/** How the user signed in, named in events by [signInEventName]. */
enum class SignInType {
    ;

    val signInEventName: String get() = name
}
