/*
 * A base fragment that owns a ViewBinding for the lifetime of its view and adds small helpers for
 * screen size, orientation, opening links and cache age. onCreateView inflates the binding through
 * the inflater passed to the constructor and stores it. onDestroyView clears it, so binding may
 * only be read between those two calls, which isBindingReady reports.
 */
package com.cylara.news

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.cylara.news.core.extensions.isLargeScreen
import com.cylara.news.core.extensions.isTablet
import com.cylara.news.settings.DebugModeHandler

/** A fragment with a view binding that lives from onCreateView to onDestroyView. */
abstract class NbcFragment<B : ViewBinding>(
    private val bindInflater: (LayoutInflater, ViewGroup?, Boolean) -> B
) : Fragment() {
    protected var _binding: B? = null

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, for example
     * from a callback that outlives the view.
     */
    val binding: B get() = _binding!!

    fun requireBinding(): B = binding

    /** Set where the build has debug screens; taps on the app version in Settings go to it. */
    var debugModeHandler: DebugModeHandler? = null

    /** Whether the view exists, so its binding may be read. */
    val isBindingReady: Boolean get() = _binding != null

    var isConfigChanged = false

    fun isTablet(): Boolean = requireContext().isTablet()

    /** Whether data stamped at lastUpdated (ms) is older than duration (ms). */
    fun isCacheExpired(lastUpdated: Long, duration: Long): Boolean = System.currentTimeMillis() - lastUpdated > duration

    /** Opens a link of the page with the app that handles it. */
    val navigator: (String) -> Unit get() = { url -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }

    /** A deep link the activity received while this fragment is shown. */
    open fun onNewIntent(intent: Intent?) {}

    /**
     * Reads resources, so the fragment must be attached to a context when this is called.
     */
    val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** A large screen, where side panes stand in for bottom sheets. */
    val isLargeTablet: Boolean
        get() = requireContext().isLargeScreen()

    /**
     * attachToRoot is false because the fragment manager adds the returned root view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        bindInflater(inflater, container, false).also { _binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding once the view is destroyed stops the fragment from holding on to
        // the old view tree.
        _binding = null
    }

    /**
     * In isTimedOut, a refreshInterval of 5 gives a limit of 300,000 ms, so a page left 301,000 ms
     * ago gives true; a timestamp of 0 gives null.
     */
    companion object {
        /** Whether a page left at timestampMillis is older than refreshInterval (minutes); null without either. */
        fun isTimedOut(timestampMillis: Long, refreshInterval: Int?): Boolean? =
            refreshInterval?.takeIf { timestampMillis != 0L }?.let { System.currentTimeMillis() - timestampMillis > it * 60_000L }
    }
}
