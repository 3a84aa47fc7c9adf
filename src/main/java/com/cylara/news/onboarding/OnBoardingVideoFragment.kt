/*
 * Shows the video onboarding page. The base fragment inflates the binding, the page supplier with
 * kind 1 builds the video model on first use, and the model is bound once the view exists. A turn
 * to landscape reloads the layout's constraints onto the main section.
 */
package com.cylara.news.onboarding

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.cylara.news.NbcFragment
import com.cylara.news.OnBoardingViewModel
import com.cylara.news.shared.databinding.FragmentOnboardingBinding
import com.nbcuni.nbcots.nbcdfw.android.R

class OnBoardingVideoFragment:NbcFragment<FragmentOnboardingBinding>(FragmentOnboardingBinding::inflate) {
    /**
     * The model is first read in onViewCreated, while the fragment is attached, so the supplier's
     * getString calls can resolve.
     */
    val viewModel: OnBoardingViewModel by lazy(OnBoardingPageSupplier(this,1))
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapply the layout's constraints to the main section
        if (isLandscape) {
            ConstraintSet().let {
                it.load(requireContext(), R.layout.fragment_onboarding)
                it.applyTo(requireBinding().mainSection)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().viewModel = viewModel
    }

    companion object
}
