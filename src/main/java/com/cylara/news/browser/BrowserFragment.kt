/*
 * Shows a page in a WebView under a toolbar, configured from the argument keys in the companion.
 * When FROM_BROWSER is set, it waits up to five seconds for the share-link job cached under the
 * page url, falls back to SHARE_URL, and adds a share menu if the result is non-empty; otherwise
 * the toolbar follows the nav controller. Back presses pop this graph's back stack before passing
 * to the Activity. The WebView uses a deeplink client built from the injected helpers.
 */
package com.cylara.news.browser

import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import androidx.activity.addCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import com.cylara.news.NbcActivity
import com.cylara.news.NbcFragment
import com.cylara.news.config.ConfigUtils
import com.cylara.news.core.other.UrlHelper
import com.cylara.news.shared.databinding.FragmentBrowserBinding
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@AndroidEntryPoint(NbcFragment::class)
class BrowserFragment : Hilt_BrowserFragment<FragmentBrowserBinding>(FragmentBrowserBinding::inflate) {

    @Inject
    lateinit var urlHelper: UrlHelper

    @Inject
    lateinit var configUtils: ConfigUtils

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navController = findNavController()
        val url = arguments?.getString(URL) ?: ""
        val title = arguments?.getString(TITLE) ?: ""
        val shareUrl = arguments?.getString(SHARE_URL) ?: ""
        // getBoolean yields false for a missing key; the elvis only covers null arguments.
        val showTitle = arguments?.getBoolean(SHOW_TITLE) ?: false
        val fromBrowser = arguments?.getBoolean(FROM_BROWSER) ?: false
        val fromWeatherAlerts = arguments?.getBoolean(FROM_WEATHER_ALERTS) ?: false

        if (fromBrowser) {
            // Bound to the view, so leaving the page before the wait ends cancels it.
            viewLifecycleOwner.lifecycleScope.launch {
                // Null comes from a timeout, a missing cache entry, or a job that resolved to
                // null; all three use shareUrl. For example, a job still running at 5000 ms leaves
                // the canonical article url.
                val resolvedShareUrl = withTimeoutOrNull(5000) {
                    BrowserActivity.deferredCache[url]?.await()
                } ?: shareUrl

                // BrowserActivity is built on NbcActivity, so this cast holds when hosted there.
                val activity = requireActivity() as NbcActivity
                binding.toolbar.apply {
                    setNavigationIcon(R.drawable.ic_chevron_left)
                    setNavigationIconTint(activity.getColor(R.color.browser_nav_icon_color))
                    setNavigationOnClickListener {
                        activity.onBackPressedDispatcher.onBackPressed()
                    }

                    // If both the resolved link and shareUrl are empty, no share action is shown.
                    if (resolvedShareUrl.isNotEmpty()) {
                        // Tied to viewLifecycleOwner, so the provider is removed when the view is
                        // destroyed.
                        addMenuProvider(
                            ShareMenuProvider(requireContext(), title, resolvedShareUrl),
                            viewLifecycleOwner,
                            Lifecycle.State.CREATED,
                        )
                    }
                }
            }
        } else {
            binding.toolbar.apply {
                // The icon is set after setup so it replaces the one the nav controller chose.
                setupWithNavController(navController)
                setNavigationIcon(R.drawable.ic_chevron_left)
            }
        }

        // Registered with viewLifecycleOwner, so the callback goes away with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (navController.previousBackStackEntry != null) {
                navController.popBackStack()
            } else {
                // disable this callback so super.onBackPressed() can handle with normal flow
                isEnabled = false
                // With this callback disabled, the re-dispatch reaches the next handler or the
                // Activity's default; it stays disabled afterwards.
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }

        // The title is shown only when SHOW_TITLE was passed as true.
        binding.toolbar.title = if (showTitle) title else ""
        binding.webView.apply {
            init()
            // Applies to this WebView only, letting embedded content set its cookies.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            webViewClient = NbcDeeplinkWebViewClient(urlHelper, configUtils, fromWeatherAlerts)
            webChromeClient = NbcEmbedWebChromeClient(requireActivity()) { }
            loadUrl(url)
        }
    }

    companion object {
        /**
         * These keys name both the Intent extras in BrowserActivity and the navigation arguments.
         */
        const val URL = "args_url"
        const val TITLE = "args_title"
        const val SHARE_URL = "args_share_url"
        const val SHOW_TITLE = "args_show_title"
        const val FROM_BROWSER = "args_from_browser"
        const val FROM_WEATHER_ALERTS = "args_from_weather_alerts"
    }
}
