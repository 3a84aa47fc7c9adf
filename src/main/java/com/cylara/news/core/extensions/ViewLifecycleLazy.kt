package com.cylara.news.core.extensions

import androidx.lifecycle.LifecycleOwner
import com.cylara.news.NbcFragment

/** The value LifecycleAwareLazy holds while it has none. */
internal object UninitializedValue

/** A value made once per view of the fragment, and dropped when that view is destroyed. */
fun <T> NbcFragment<*>.viewLifecycleLazy(initializer: (LifecycleOwner) -> T): Lazy<T> = LifecycleAwareLazy(this, initializer)
