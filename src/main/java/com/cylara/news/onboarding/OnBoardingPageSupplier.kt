/*
 * Builds an onboarding page model only when invoked, so a fragment can hand it to lazy and fill
 * the model on first read. It resolves its strings through the fragment, which must be attached to
 * a context at that time. The icon is a drawable resource id, and the subtitle is left unset.
 */
package com.cylara.news.onboarding

import com.cylara.news.NbcFragment
import com.cylara.news.OnBoardingViewModel
import com.nbcuni.nbcots.nbcdfw.android.R

// Kind 0 builds the news page model, any other kind the video page model
class OnBoardingPageSupplier(private val fragment :NbcFragment<*>,private val kind:Int): () -> OnBoardingViewModel {
    override fun invoke(): OnBoardingViewModel {
        return when(kind){
            0 -> {
                val model = OnBoardingViewModel()
                // Kind 0 requires a news fragment here; pairing it with any other fragment fails
                // this cast with ClassCastException.
                val newsFragment = fragment as OnBoardingNewsFragment
                model.title = newsFragment.getString(R.string.on_boarding_news_title)
                model.description = newsFragment.getString(R.string.on_boarding_news_description)
                model.icon = R.drawable.ic_onboarding_latest
                model
            }
            else -> {
                val model = OnBoardingViewModel()
                // Every kind except 0 comes here, so such a supplier must wrap a video fragment or
                // this cast throws.
                val videoFragment = fragment as OnBoardingVideoFragment
                model.title = videoFragment.getString(R.string.on_boarding_video_title)
                model.description = videoFragment.getString(R.string.on_boarding_video_description)
                model.icon = R.drawable.ic_onboarding_videos
                model
            }
        }
    }
}
