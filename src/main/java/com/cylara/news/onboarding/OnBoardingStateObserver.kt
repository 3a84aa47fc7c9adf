/*
 * Wraps a function as a LiveData Observer that passes each value to it. Equality and hash follow
 * the wrapped function, so two wrappers around one function count as one observer.
 */
package com.cylara.news.onboarding

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class OnBoardingStateObserver(val function: (value: Any?) -> Unit) :Observer<Any?>, FunctionAdapter{
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        // The other object must be an Observer and expose its delegate through FunctionAdapter;
        // the wrapped functions are then compared with equals.
        return other is Observer<*> && other is FunctionAdapter && function==other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
