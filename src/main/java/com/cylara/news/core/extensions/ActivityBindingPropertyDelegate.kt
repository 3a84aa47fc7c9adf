/*
 * Supplies an activity's view binding as a read-only delegated property tied to the activity
 * lifecycle. Registering the observer in init lets it see ON_CREATE, where the binding is inflated
 * and set as the activity's content view. ON_DESTROY clears the binding and unregisters the
 * observer.
 */
package com.cylara.news.core.extensions

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.cylara.news.NbcActivity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class ActivityBindingPropertyDelegate<T: ViewBinding>(
    private val activity: NbcActivity,
    private val viewInflater: (LayoutInflater) -> T
) : ReadOnlyProperty<AppCompatActivity, T>, LifecycleEventObserver {

    /**
     * Null until ON_CREATE and again after ON_DESTROY.
     */
    private var binding: T? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun getValue(thisRef: AppCompatActivity, property: KProperty<*>): T {
        @Suppress("UNCHECKED_CAST")
        return binding as T
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            val inflater = activity.layoutInflater
            binding = viewInflater(inflater)
            // Setting the content here means the activity does not call setContentView itself.
            activity.setContentView(binding!!.root)
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            binding = null
            source.lifecycle.removeObserver(this)
        }
    }
}
