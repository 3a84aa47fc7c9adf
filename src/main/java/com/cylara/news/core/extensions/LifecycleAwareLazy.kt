/*
 * Builds a value lazily from the fragment's view lifecycle owner and discards it when that view is
 * destroyed, so each new fragment view gets a fresh value. The first read of value runs the
 * initializer, caches the result and starts observing. onDestroy resets the value to the sentinel
 * and stops observing, so the next read initializes again.
 */
package com.cylara.news.core.extensions

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.cylara.news.NbcFragment
import java.io.Serializable

internal class LifecycleAwareLazy<out T>(
        private val fragment: NbcFragment<*>,
        private val initializer: (LifecycleOwner) -> T
) : Lazy<T>, Serializable, DefaultLifecycleObserver {

    /**
     * The sentinel is compared by identity, so a null returned by the initializer still counts as
     * initialized.
     */
    private var _value: Any? = UninitializedValue

    override val value: T
        get() {
            if (_value === UninitializedValue) {
                // Checked before the initializer runs, so a destroyed view caches nothing.
                check(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    "Initialization failed because lifecycle has been destroyed!"
                }
                _value = initializer(owner)
                owner.lifecycle.addObserver(this)
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    override fun onDestroy(owner: LifecycleOwner) {
        _value = UninitializedValue
        this.owner.lifecycle.removeObserver(this)
    }

    override fun toString(): String {
        return if (isInitialized()) value.toString() else "Lazy value not initialized yet."
    }

    /**
     * Read on each access because the fragment gets a new view lifecycle owner for each view it
     * creates.
     */
    private val owner: LifecycleOwner
        get() = fragment.viewLifecycleOwner
}
