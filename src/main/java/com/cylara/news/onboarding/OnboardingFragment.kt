/*
 * Hosts the onboarding pages in one child container and steps through them in list order. It finds
 * the shown page through the child fragment manager rather than by keeping an index. Both
 * permission outcomes from the weather page end in finishOnboarding, which saves completion and
 * then navigates home.
 */
package com.cylara.news.onboarding

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.navigation.fragment.findNavController
import com.cylara.news.NbcFragment
import com.cylara.news.OnBoardingWeatherFragment
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.home.databinding.FragmentOnboardingHostBinding
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The onboarding pages one after another. Next on the last page, the weather page, asks for location; granted or
 * not, onboarding is then completed and the app goes home.
 */
@AndroidEntryPoint(NbcFragment::class)
class OnboardingFragment :
    Hilt_OnboardingFragment<FragmentOnboardingHostBinding>(FragmentOnboardingHostBinding::inflate), OnboardingListener {
    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    private val pages: List<Class<out Fragment>> =
        listOf(OnBoardingNewsFragment::class.java, OnBoardingVideoFragment::class.java, OnBoardingWeatherFragment::class.java)

    private val currentPage get() = childFragmentManager.findFragmentById(R.id.onboardingPage)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on an empty container: after recreation the child fragment manager has restored the
        // page, and showing page 0 again would lose the user's place.
        if (currentPage == null) showPage(0)
        binding.next.setOnClickListener {
            // The next index is the shown page's class index plus one; from the news page, index
            // 0, it shows the video page at index 1.
            when (val page = currentPage) {
                is OnBoardingWeatherFragment -> page.requestLocationPermission(this)
                else -> showPage(pages.indexOf(page!!.javaClass) + 1)
            }
        }
    }

    /**
     * Replaces rather than adds, so the container holds one page and the lookup by id finds that
     * page.
     */
    private fun showPage(index: Int) = childFragmentManager.commit { replace(R.id.onboardingPage, pages[index], null) }

    override fun onLocationPermissionGranted() {
        (currentPage as OnBoardingWeatherFragment).run {
            // Location updates start only on the granted path, using the weather page's own helper
            // and utilities.
            locationHelper.startLocationUpdates(requireContext(), locationUpdateUtils)
        }
        finishOnboarding()
    }

    override fun onLocationPermissionDenied() = finishOnboarding()

    // The location-settings dialog is the resolution the weather page itself launches; nothing more to open here.
    override fun openGPSActivateDialog() = Unit

    private fun finishOnboarding() {
        preferenceStorage.setOnboardingCompleted(true)
        findNavController().navigate(R.id.action_onboarding_to_home)
    }
}
