/*
 * Drives the app under Robolectric as a printed walkthrough rather than an assertion test. It
 * either opens the in-app browser and prints the page its web client returns, or starts the home
 * activity and follows it through the splash, any onboarding pages and a list of taps read from
 * system properties. Every stage ends with settle and printScreen, so the output follows the order
 * of the steps. When onboarding pages were passed, a second start then shows where a completed
 * onboarding leads.
 */
package com.cylara.news

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.drawToBitmap
import androidx.media3.ui.PlayerView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.cylara.news.browser.BrowserActivity
import com.nbcuni.nbcots.nbcdfw.android.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start: the app from its launcher intent (with -Dstart.link=<uri> as its data, if given) against the
 * content server, printing what the screen shows once the splash has moved on or offers a retry.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<NbcNews>()
        // Set before any activity is built, so the very first request already goes to the mock
        // endpoint.
        app.preferenceStorage.isMockEndpoint = true
        // -Dstart.browser=<url>: the in-app browser for that page, as the app's intent builder starts it.
        System.getProperty("start.browser")?.takeIf { it.isNotEmpty() }?.let { url ->
            val browser = BrowserActivity.buildIntent(app, url, title = "Browser", showTitle = true)
            // setup() runs the activity through create, start and resume, so its views exist
            // before printing.
            val activity = Robolectric.buildActivity(BrowserActivity::class.java, browser).setup().get()
            printScreen(activity, "browser")
            // Robolectric's WebView fetches nothing: the page's web client is asked for it, as the engine asks.
            val webView = activity.findViewById<WebView>(R.id.web_view)!!
            // The result is null when the client leaves the request to the WebView, which is why
            // the safe calls below are needed.
            val page = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            })
            // println returns Unit, so this prints and ends the run; the launcher flow below is
            // skipped in browser mode.
            return println("=== page through the web client: ${page?.mimeType} ${page?.data?.reader()?.readText()} ===")
        }
        val intent = Intent(app, HomeActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // An empty property counts as absent, and the launcher intent then carries no data.
        System.getProperty("start.link")?.takeIf { it.isNotEmpty() }?.let { intent.data = Uri.parse(it) }
        val controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        val activity = controller.get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
        printScreen(activity, "splash")
        // Fails after StartTest.await's ten seconds if the splash neither navigates nor shows its
        // retry view.
        StartTest.await {
            host.navController.currentDestination?.id != R.id.splash || activity.findViewById<View>(R.id.retry)!!.isShown
        }
        var page = 0
        // Both onboarding destinations are walked the same way; page counts the pages passed and
        // later decides whether a second start runs.
        while (host.navController.currentDestination?.id in listOf(R.id.onboarding, R.id.rsn_onboarding)) {
            // Runs posted work first, so the page has drawn before it is printed.
            ShadowLooper.idleMainLooper()
            printScreen(activity, "onboarding-page-${++page}")
            activity.findViewById<View>(R.id.next)!!.performClick()
            // Any permission the page asked for is granted in the shadow and then delivered as a
            // result. The IntArray of zeros means every permission is PERMISSION_GRANTED, whose
            // value is 0.
            shadowOf(activity).lastRequestedPermission?.let { request ->
                println("=== permission requested: ${request.requestedPermissions.joinToString()} (answered: granted) ===")
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            }
        }
        settle()
        printScreen(activity, "after-splash")
        // -Dstart.taps=<text>,<text>…: taps what shows each text (in a shown dialog first; <back> presses back, <jobs>
        // runs the scheduled jobs), in turn, printing the screen after each.
        System.getProperty("start.taps").orEmpty().split(",").filter { it.isNotBlank() }.forEach { text ->
            if (text == "<back>") {
                activity.onBackPressedDispatcher.onBackPressed()
            } else if (text == "<jobs>") {
                // The scheduled jobs run, as the system runs them at their interval.
                app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.forEach { job ->
                    @Suppress("UNCHECKED_CAST")
                    val service = Class.forName(job.service.className) as Class<out JobService>
                    // Each job's service is created by class name and started with null
                    // parameters, outside any scheduler timing.
                    Robolectric.buildService(service).create().get().onStartJob(null)
                }
            } else {
                // A showing dialog is searched first because it covers the activity; with no
                // dialog, or no match in it, the search falls back to the activity window.
                val shown = shownDialog()?.let { findShown(it.window!!.decorView, text) } ?: findShown(activity.window.decorView, text)
                // Walks up from the matched view to the row that is a direct child of a ListView,
                // because list rows are clicked through the list's item listener, not their own.
                val item = shown?.let { generateSequence(it) { view -> view.parent as? View }.firstOrNull { view -> view.parent is ListView } }
                when {
                    item != null -> (item.parent as ListView).run { performItemClick(item, getPositionForView(item), 0) }
                    // Otherwise the nearest clickable ancestor, the view itself included, gets the
                    // click; first throws if none is clickable.
                    shown != null -> generateSequence(shown) { it.parent as? View }.first { it.isClickable }.performClick()
                    else -> composeTap(activity.window.decorView, text) ?: error("nothing shows \"$text\"")
                }
            }
            // Settling after every step lets the tap's navigation and loads finish before the
            // screen is printed.
            settle()
            printScreen(activity, "tap-$text")
        }
        if (page > 0) {
            // The first activity is destroyed before the second is built from the same intent, so
            // only one HomeActivity is live.
            controller.pause().stop().destroy()
            val again = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
            val againHost = again.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment
            // Waits only for the splash to be left, whatever destination follows.
            StartTest.await { againHost.navController.currentDestination?.id != R.id.splash }
            // The destination id is printed by its resource entry name so that it is readable.
            println("=== second start goes to: ${app.resources.getResourceEntryName(againHost.navController.currentDestination!!.id)} ===")
            settle()
            printScreen(again, "second-start")
        }
    }

    companion object {
        /** Lets a second of work (requests, posted steps) finish, so the screen shows what it loaded. */
        fun settle() = repeat(100) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10) }
        /**
         * Only the latest dialog counts, and only while it is still showing.
         */
        private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

        /** The first shown view whose text is text, in drawing order. */
        fun findShown(view: View, text: String): View? = when {
            // A hidden view hides its whole subtree, so the search stops there.
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            // Children are searched depth-first in index order, so the first match wins.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findShown(view.getChildAt(it), text) }
            else -> null
        }

        /**
         * A node without the Text property yields an empty list.
         */
        private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

        /** Clicks the first clickable Compose node showing text (as its text or description); null when none does. */
        private fun composeTap(view: View, text: String): Unit? = when {
            !view.isShown -> null
            // Compose content sits under a host view that implements ViewRootForTest, so its
            // semantics tree is searched instead of its child views.
            view is ViewRootForTest -> {
                // A node matches when one of its texts or content descriptions equals text exactly
                // and it has a click action; otherwise its children are searched depth-first.
                fun find(node: SemanticsNode): SemanticsNode? = node.takeIf {
                    (node.texts() + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).contains(text) &&
                        node.config.getOrNull(SemanticsActions.OnClick) != null
                } ?: node.children.firstNotNullOfOrNull(::find)
                // The trailing let turns the action's Boolean result into Unit, so any found node
                // returns non-null and the caller knows a tap happened.
                find(view.semanticsOwner.rootSemanticsNode)?.config?.get(SemanticsActions.OnClick)?.action?.invoke()?.let { }
            }
            // Views that are not Compose hosts pass the search on to their children.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeTap(view.getChildAt(it), text) }
            else -> null
        }

        /** Prints the visible texts of the activity's window and saves a screenshot under build/app/target/screens. */
        fun printScreen(activity: android.app.Activity, name: String) {
            val root = activity.window.decorView
            println("=== screen: $name ===")
            // Each depth level indents two spaces, so the printout mirrors the view tree.
            fun walk(view: View, depth: Int) {
                if (!view.isShown) return
                // Switches and checkboxes get an on or off marker after their text.
                val checked = if (view is CompoundButton) (if (view.isChecked) " [on]" else " [off]") else ""
                if (view is TextView && view.text.isNotBlank()) println("  ".repeat(depth) + "${view.javaClass.simpleName}: ${view.text}$checked")
                if (view is PlayerView) println("  ".repeat(depth) + "Player: ${view.player?.currentMediaItem?.localConfiguration?.uri} (state ${view.player?.playbackState})")
                if (view is WebView) println("  ".repeat(depth) + "WebView loading: ${shadowOf(view).lastLoadedUrl}")
                if (view is ViewRootForTest) {
                    fun allTexts(node: SemanticsNode): List<String> = node.texts() + node.children.flatMap(::allTexts)
                    // Compose texts are listed one level deeper than their host view, depth-first
                    // over the semantics tree.
                    allTexts(view.semanticsOwner.rootSemanticsNode).forEach { println("  ".repeat(depth + 1) + "Compose text: $it") }
                }
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
            }
            walk(root, 0)
            // A showing dialog is printed after the activity, indented under its own heading.
            shownDialog()?.let { println("  dialog:"); walk(it.window!!.decorView, 2) }
            // Every notification posted so far is listed, not only new ones, as its title and
            // text.
            shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.forEach {
                println("  notification: ${it.extras.getString(Notification.EXTRA_TITLE)} / ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
            }
            // runCatching keeps a failed drawing or file write from ending the run; it only prints
            // why.
            runCatching {
                // The path is relative to the process's working directory.
                val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
                // PNG is lossless, so the quality argument has no effect.
                file.outputStream().use { root.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: ${file.absolutePath}")
            }.onFailure { println("no screenshot: $it") }
        }
    }
}
