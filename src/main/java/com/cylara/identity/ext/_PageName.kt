/*
 * Groups PageName values for the complete-profile page, login page and complete-profile flow
 * checks.
 */
package com.cylara.identity.ext

import com.cylara.identity.mparticle.params.PageName

fun PageName.isCompleteProfilePage(): Boolean {
    return when (this) {
        PageName.COMPLETE_PROFILE_ADHOC,
        PageName.COMPLETE_PROFILE_CREATE,
        PageName.COMPLETE_PROFILE_LOGIN,
        PageName.ADD_SHIPPING_ADDRESS -> true
        else -> false
    }
}
fun PageName.isLoginPage(): Boolean {
    return when (this) {
        PageName.LOGIN,
        PageName.PASSWORDLESS_LOGIN_FORK,
        PageName.AUTHENTICATE_SINGLE_LANE -> true
        else -> false
    }
}

/**
 * Unlike isCompleteProfilePage, this excludes ADD_SHIPPING_ADDRESS, so the shipping-address page
 * counts as a complete-profile page but not as part of the flow.
 */
fun PageName.isCompleteProfileFlow(): Boolean {
    return when (this) {
        PageName.COMPLETE_PROFILE_ADHOC,
        PageName.COMPLETE_PROFILE_CREATE,
        PageName.COMPLETE_PROFILE_LOGIN -> true
        else -> false
    }
}
