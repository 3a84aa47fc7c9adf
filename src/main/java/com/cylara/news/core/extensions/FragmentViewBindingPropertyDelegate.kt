package com.cylara.news.core.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.cylara.news.news.WarTopDialogFragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class FragmentViewBindingPropertyDelegate<T: ViewBinding>(
    private val fragment: WarTopDialogFragment,
    private val viewBinder: (View) -> T
) : ReadOnlyProperty<Fragment, T>, LifecycleEventObserver {

    private var binding: T? = null

    /**
     * Throws NullPointerException whenever binding is null, including after ON_DESTROY.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return binding!!
    }

    /**
     * This class never registers itself; it only reacts to destruction.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            binding = null
            // Removed so the lifecycle stops referencing this delegate.
            source.lifecycle.removeObserver(this)
        }
    }
}
