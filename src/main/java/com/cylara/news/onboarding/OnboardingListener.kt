/*
 * Implemented by OnboardingFragment, which finishes onboarding on either permission callback.
 */
package com.cylara.news.onboarding

/** What the onboarding host hears from the location page. */
interface OnboardingListener {
    fun onLocationPermissionGranted()
    fun onLocationPermissionDenied()
    fun openGPSActivateDialog()
}
