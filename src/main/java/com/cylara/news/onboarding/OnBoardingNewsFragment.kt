/*
 * The first onboarding page; it binds a page model into the inflated layout once the view exists.
 */
package com.cylara.news.onboarding

import android.os.Bundle
import android.view.View
import com.cylara.news.NbcFragment
import com.cylara.news.OnBoardingViewModel
import com.cylara.news.shared.databinding.FragmentOnboardingBinding

/** The news onboarding page. */
class OnBoardingNewsFragment : NbcFragment<FragmentOnboardingBinding>(FragmentOnboardingBinding::inflate) {
    /**
     * Built once, on first read, by OnBoardingPageSupplier for page 0.
     */
    val viewModel: OnBoardingViewModel by lazy(OnBoardingPageSupplier(this, 0))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the variable fills the icon, title and description at once.
        requireBinding().viewModel = viewModel
    }
}
