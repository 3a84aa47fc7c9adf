/*
 * Binds the location settings screen and groups its views into sections (guidelines, search bar,
 * loading layout and organize list), each holding its root and children. The footer and back
 * controls are bound directly. Every view is required, so a missing id fails the bind.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_location_settings; its parts (guidelines, search bar, results, saved list) by their roots. */
class FragmentLocationSettingsBinding private constructor(
    private val rootView: View,
    val toolbar: Toolbar,
    val guidelines: Guidelines,
    val searchBar: SearchBar,
    val loadingLayout: LoadingLayout,
    val organizeSection: OrganizeSection,
    val footer: View,
    val footerBack: TextView,
    val searchBack: ImageView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * The guideline group has no root of its own; bind passes the screen's root view as root.
     */
    class Guidelines(val root: View, val guideline: Guideline)

    class SearchBar(val root: View, val searchView: EditText, val clearButton: ImageView)

    class LoadingLayout(val root: View, val loading: ProgressBar, val placeholderList: RecyclerView)

    class OrganizeSection(val root: View, val recyclerView: RecyclerView, val textOrganize: TextView, val organizeOverlay: View)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLocationSettingsBinding {
            val root = inflater.inflate(R.layout.fragment_location_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): FragmentLocationSettingsBinding {
            // The type is inferred from each constructor parameter. requireViewById searches the
            // whole tree, so a section's children are found from the screen root, not from the
            // section root.
            fun <T : View> find(id: Int): T = ViewCompat.requireViewById(view, id)
            // Arguments must follow the constructor order, since the inferred types only catch a
            // view of the wrong class at runtime.
            return FragmentLocationSettingsBinding(
                view, find(R.id.toolbar),
                Guidelines(view, find(R.id.guideline)),
                SearchBar(find(R.id.searchBar), find(R.id.searchView), find(R.id.clearButton)),
                LoadingLayout(find(R.id.loadingLayout), find(R.id.loading), find(R.id.placeholderList)),
                OrganizeSection(find(R.id.organizeSection), find(R.id.recyclerView), find(R.id.textOrganize), find(R.id.organizeOverlay)),
                find(R.id.footer), find(R.id.footerBack), find(R.id.searchBack),
            )
        }
    }
}
