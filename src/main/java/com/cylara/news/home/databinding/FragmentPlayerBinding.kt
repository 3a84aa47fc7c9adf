/*
 * Holds the player layout's views, whose root must be a FrameLayout, along with a view model
 * reference that the owner of the binding sets.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.media3.common.util.UnstableApi
import androidx.viewbinding.ViewBinding
import com.cylara.news.news.ui.atoms.EndVideoCardLayout
import com.cylara.news.videoplayer.viewmodel.PlayerFragmentViewModel
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_player. */
@UnstableApi
class FragmentPlayerBinding private constructor(
    private val rootView: FrameLayout,
    val endVideo: EndVideoCardLayout,
    val loadingView: View,
    val messageText: TextView,
    val playerContainer: View,
) : ViewBinding {
    /**
     * Nothing in this class reads or writes viewModel, so it stays null until a caller assigns it.
     */
    var viewModel: PlayerFragmentViewModel? = null

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPlayerBinding {
            val root = inflater.inflate(R.layout.fragment_player, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentPlayerBinding(view as FrameLayout, ViewCompat.requireViewById(view, R.id.endVideo), ViewCompat.requireViewById(view, R.id.loadingView), ViewCompat.requireViewById(view, R.id.messageText), ViewCompat.requireViewById(view, R.id.playerContainer))
    }
}
