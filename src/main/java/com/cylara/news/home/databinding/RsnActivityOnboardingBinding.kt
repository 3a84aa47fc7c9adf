/*
 * Wraps only the root of the onboarding activity layout and has no child fields, so binding any
 * view succeeds.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/rsn_activity_onboarding. */
class RsnActivityOnboardingBinding private constructor(
    private val rootView: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RsnActivityOnboardingBinding {
            val root = inflater.inflate(R.layout.rsn_activity_onboarding, parent, false)
            // The root is added to parent only when attachToParent is true and parent is not null.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = RsnActivityOnboardingBinding(view)
    }
}
