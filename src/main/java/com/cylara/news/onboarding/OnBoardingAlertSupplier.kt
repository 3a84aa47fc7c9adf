package com.cylara.news.onboarding

import com.cylara.news.OnBoardingViewModel
import com.nbcuni.nbcots.nbcdfw.android.R

// Kind 0 supplies the value from the push tags manager, any other kind the alert page model
class OnBoardingAlertSupplier(private val fragment:OnBoardingAlertFragment,private val kind:Int):()->Any? {
    override fun invoke():Any? {
        return when(kind){
            // This kind returns tags rather than a page model, hence the Any? result.
            0 -> fragment.uaTagsManager.getTags()
            else -> {
                val model = OnBoardingViewModel()
                model.title = fragment.getString(R.string.on_boarding_alert_title)
                model.subtitle = fragment.getString(R.string.on_boarding_alert_subtitle)
                model.description = fragment.getString(R.string.on_boarding_alert_description)
                // 0 is never a valid resource id, unlike the drawable ids other pages set.
                model.icon = 0
                model
            }
        }
    }
}
