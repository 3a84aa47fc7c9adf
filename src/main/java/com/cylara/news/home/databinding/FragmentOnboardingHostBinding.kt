/*
 * Holds the onboarding host layout's root and its single next button, created either by inflate or
 * by bind.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_onboarding_host. */
class FragmentOnboardingHostBinding private constructor(
    private val rootView: View,
    val next: Button,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOnboardingHostBinding {
            val root = inflater.inflate(R.layout.fragment_onboarding_host, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentOnboardingHostBinding(view, ViewCompat.requireViewById(view, R.id.next))
    }
}
