/*
 * View binding for the onboarding page layout. bind looks up the views by id and fails at once if
 * any is absent. The viewModel setter then pushes the page's icon, title and description straight
 * into those views, so the screen shows whichever model was set last.
 */
package com.cylara.news.shared.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.cylara.news.OnBoardingViewModel
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_onboarding; its variable [viewModel] is the page shown. */
class FragmentOnboardingBinding private constructor(
    private val rootView: View,
    val constraintLayout: ConstraintLayout,
    val mainSection: ConstraintLayout,
    private val icon: ImageView,
    private val title: TextView,
    private val description: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    var viewModel: OnBoardingViewModel? = null
        set(value) {
            field = value
            // A null model sets resource 0, which leaves the image empty.
            icon.setImageResource(value?.icon ?: 0)
            // Clearing the model sets null text, which a TextView shows as empty.
            title.text = value?.title
            description.text = value?.description
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOnboardingBinding {
            val root = inflater.inflate(R.layout.fragment_onboarding, parent, false)
            // Inflated detached so the root is the layout's own root; it joins the parent only
            // when asked.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentOnboardingBinding(view, ViewCompat.requireViewById(view, R.id.constraintLayout), ViewCompat.requireViewById(view, R.id.mainSection), ViewCompat.requireViewById(view, R.id.icon), ViewCompat.requireViewById(view, R.id.title), ViewCompat.requireViewById(view, R.id.description))
    }
}
