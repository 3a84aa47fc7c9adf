package com.cylara.news.onboarding

import com.cylara.news.NbcFragment
import com.cylara.news.home.databinding.RsnActivityOnboardingBinding

/** The RSN markets' onboarding destination: its layout holds the onboarding pages. */
class RSNOnboardingFragment : NbcFragment<RsnActivityOnboardingBinding>(RSNOnboardingFragmentInflater.INSTANCE)
