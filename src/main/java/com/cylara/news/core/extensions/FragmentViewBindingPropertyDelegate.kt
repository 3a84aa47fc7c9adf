package com.cylara.news.core.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class FragmentViewBindingPropertyDelegate<T: ViewBinding>(
    private val fragment: Fragment,
    private val viewBinder: (View) -> T
) : ReadOnlyProperty<Fragment, T>, LifecycleEventObserver {

    private var binding: T? = null

    /**
     * Binds the fragment's view on first use and follows the view's lifecycle, so a new view gets a new binding.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return binding ?: viewBinder(fragment.requireView()).also {
            binding = it
            fragment.viewLifecycleOwner.lifecycle.addObserver(this)
        }
    }

    /**
     * The view's destruction drops the binding.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            binding = null
            // Removed so the lifecycle stops referencing this delegate.
            source.lifecycle.removeObserver(this)
        }
    }
}
