/*
 * Runs version bookkeeping each time the splash view model is created, and holds the LiveData the
 * splash fragment observes for navigation ids.
 */
package com.cylara.news.splash

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.config.ConfigUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import timber.log.Timber

@HiltViewModel
class SplashViewModel @Inject constructor(
    val preferenceStorage: PreferenceStorage,
    val configUtils: ConfigUtils,
) : ViewModel() {
    val navigationLiveData: MutableLiveData<Int>

    init {
        Timber.d("SplashViewModel - init")
        val lastCacheAppVersion = preferenceStorage.cachedAppVersion()
        if (!lastCacheAppVersion.isNullOrEmpty()) {
            // Only the part before the first dot counts. "6.2" gives 6 and marks a legacy upgrade,
            // while "7.0" gives 7 and does not. A non-numeric leading part makes toInt throw.
            val appVersionNum = lastCacheAppVersion.split(".").firstOrNull()?.toInt()
            if (appVersionNum != null && appVersionNum < 7) {
                preferenceStorage.setUpgradedFromLegacyVersion(true)
            }
        }
        // Checked on every creation: a null cached value, or any value other than this literal,
        // calls onAppVersionChanged.
        if (preferenceStorage.cachedAppVersion() != "8.4") {
            preferenceStorage.onAppVersionChanged()
        }
        this.navigationLiveData = MutableLiveData<Int>()
    }
}
