/*
 * Turns the generated binding's inflate call into a function value that can be passed wherever a
 * three-argument inflater function is expected. INSTANCE lets callers share one object, which
 * holds no state.
 */
package com.cylara.news.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import com.cylara.news.home.databinding.RsnActivityOnboardingBinding

internal class RSNOnboardingFragmentInflater: (LayoutInflater, ViewGroup?, Boolean) -> RsnActivityOnboardingBinding {
    /**
     * The attach flag and the parent are handed to the binding's inflate call without change.
     */
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RsnActivityOnboardingBinding {
        return RsnActivityOnboardingBinding.inflate(inflater,parent,attachToParent)
    }
    companion object {
        val INSTANCE = RSNOnboardingFragmentInflater()
    }

}
