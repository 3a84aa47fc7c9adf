/*
 * Shows a splash screen with a loading placeholder and picks the next destination once remote
 * configuration is available. onViewCreated uses already loaded configuration directly; otherwise
 * it asks configFetchHandler to fetch it, with this fragment as the listener. onConfigChanged
 * either continues to navigateNext or reveals a retry control that fetches again. navigateNext
 * writes a destination id into the view model's LiveData, and the observer registered in
 * onViewCreated performs the navigation.
 */
package com.cylara.news.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.cylara.news.NbcFragment
import com.cylara.news.config.ConfigChangeListener
import com.cylara.news.config.ConfigFetchHandler
import com.cylara.news.home.databinding.FragmentSplashBinding
import com.cylara.news.home.databinding.ShimmerHomeBinding
import com.cylara.news.home.databinding.ShimmerOnboardingBinding
import com.cylara.news.network.model.config.Config
import com.cylara.news.core.utils.MarketUtils
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(NbcFragment::class)
class SplashFragment : Hilt_SplashFragment<FragmentSplashBinding>(FragmentSplashBinding::inflate), ConfigChangeListener {
    val viewModel: SplashViewModel by viewModels()
    @Inject
    lateinit var configFetchHandler: ConfigFetchHandler

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Users who completed onboarding and are not asked to repeat it see the home placeholder;
        // everyone else sees the onboarding one.
        if (viewModel.preferenceStorage.isOnboardingCompleted() &&
            !viewModel.preferenceStorage.shouldShowOnboarding()
        ) {
            ShimmerHomeBinding.inflate(LayoutInflater.from(requireContext()), binding.shimmerContainer, true)
        } else {
            ShimmerOnboardingBinding.inflate(LayoutInflater.from(requireContext()), binding.shimmerContainer, true)
        }
        // The observer is tied to the view lifecycle, so navigation only runs while the view
        // exists.
        viewModel.navigationLiveData.observe(viewLifecycleOwner, { navigateId ->
            findNavController().navigate(navigateId)
        })

        if (viewModel.configUtils.isConfigLoaded()) {
            // A missing feature flag, splash flag or enabled value counts as disabled.
            val flagEnabled = viewModel.configUtils.isConfigLoaded() && viewModel.configUtils.currentConfig().featureFlags?.splashFlag?.enabled ?: false
            navigateNext(flagEnabled, viewModel.configUtils.shouldForceNavigate())
        } else {
            // Retry is wired before the first fetch so it can request the config again after an
            // unsuccessful result.
            binding.retry.setListener {
                configFetchHandler.fetchConfig(this)
            }
            configFetchHandler.fetchConfig(this)
        }
    }

    /**
     * Navigates only when the splash flag is off or forcing is requested. For example, (true,
     * false) leaves the user on the splash, while (true, true) and (false, false) proceed.
     */
    fun navigateNext(flagEnabled: Boolean, forceNavigate: Boolean) {
        if (!flagEnabled || forceNavigate) {
            if (viewModel.preferenceStorage.isOnboardingCompleted() &&
                !viewModel.preferenceStorage.shouldShowOnboarding()
            ) {
                viewModel.navigationLiveData.value = R.id.action_splash_to_home
            } else {
                // The market decides which of the two onboarding flows is used.
                viewModel.navigationLiveData.value =
                    if (MarketUtils.isRsnMarket()) R.id.action_splash_to_rsn_onboarding
                    else R.id.action_splash_to_onboarding
            }
        }
    }

    override fun onConfigChanged(configurationChanged: Boolean, configResponse: Config?) {
        // On false no navigation happens, and the retry control becomes visible instead.
        if (configurationChanged) {
            val flagEnabled = configResponse?.featureFlags?.splashFlag?.enabled ?: false
            navigateNext(flagEnabled, viewModel.configUtils.shouldForceNavigate())
        } else {
            binding.retry.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        // Unregisters before the view is destroyed, because onConfigChanged reads binding.
        configFetchHandler.removeListener(this)
        super.onDestroyView()
    }
}
