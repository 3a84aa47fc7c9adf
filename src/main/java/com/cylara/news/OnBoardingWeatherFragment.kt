/*
 * Runs the onboarding step that asks for location access and reports the outcome to an
 * OnboardingListener. requestLocationPermission stores the listener and gives the activity-scoped
 * LocationViewModel both launchers and a callback, so the view model can show the permission
 * dialog, launch a settings resolution, or answer at once. A full grant from the permission dialog
 * re-enters requestLocationPermission so the state is checked again, and the settings result maps
 * RESULT_OK to granted. The launchers are registered as property initializers, before the fragment
 * is created, as registerForActivityResult requires.
 */
package com.cylara.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import com.cylara.news.onboarding.OnboardingListener
import com.cylara.news.shared.databinding.FragmentOnboardingBinding
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.utils.LocationUpdateUtils
import com.cylara.news.viewmodel.LocationViewModel
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(NbcFragment::class)
class OnBoardingWeatherFragment :
    Hilt_OnBoardingWeatherFragment<FragmentOnboardingBinding>(FragmentOnboardingBinding::inflate) {

    @Inject
    lateinit var locationUpdateUtils: LocationUpdateUtils

    @Inject
    lateinit var locationHelper: LocationHelper

    /**
     * Kept so that launcher results, which arrive later, can reach the caller; until
     * requestLocationPermission runs it is null, and those results go nowhere.
     */
    private var listener: OnboardingListener? = null

    /**
     * Scoped to the hosting activity, so other fragments of that activity share this instance and
     * its state.
     */
    private val locationViewModel: LocationViewModel by activityViewModels()

    // Register a launcher to handle requests for multiple permissions.
    // ActivityResultCallback returns a map of boolean representing the requested permissions
    // to indicate whether the user has granted or denied the corresponding permissions.
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.isEmpty() || false in permissions.values) {
            // A single denied permission, or an interrupted request with no answers, counts as a
            // denial. Only when all are granted is the flow re-entered, so it re-checks with the
            // new grants.
            listener?.onLocationPermissionDenied()
        } else {
            requestLocationPermission(listener)
        }
    }

    private val intentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            // Any result other than RESULT_OK, including a cancelled dialog, counts as a denial.
            val isEnable = it.resultCode == Activity.RESULT_OK
            if (isEnable) {
                listener?.onLocationPermissionGranted()
            } else {
                listener?.onLocationPermissionDenied()
            }
        }

    /**
     * Lazy, so the lookup runs on first use in onViewCreated, once the fragment is attached to its
     * context.
     */
    private val onBoardingViewModel by lazy {
        this.viewModelOnContext()
    }

    fun requestLocationPermission(onboardingListener: OnboardingListener?) {

        // Must be stored before the view model is called, because the launcher callbacks read this
        // field rather than the parameter.
        listener = onboardingListener

        locationViewModel.requestLocationPermission(
            this,
            requestPermission = permissionLauncher,
            intentSenderRequest = intentSenderLauncher
        ) { isGranted ->
            if (isGranted) {
                onboardingListener?.onLocationPermissionGranted()
            } else {
                onboardingListener?.onLocationPermissionDenied()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 2222) {
            listener?.openGPSActivateDialog()
            requestLocationPermission(onboardingListener = listener)
        }
    }

    /**
     * The flag is set even before the binding exists. Cloning from the layout resource picks the
     * variant for the new configuration, then its constraints are applied to the existing views
     * without inflating them again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        isConfigChanged = true
        if (isBindingReady) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireContext(), R.layout.fragment_onboarding)
            constraintSet.applyTo(binding.constraintLayout)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound after super.onViewCreated, once the binding is available.
        binding.viewModel = onBoardingViewModel
    }

    private val singlePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                requestLocationPermission(listener)
            } else {
                listener?.onLocationPermissionDenied()
            }
        }

    interface PermissionListener

    companion object
}
