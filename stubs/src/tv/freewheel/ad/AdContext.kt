// Stand-in for the FreeWheel ad SDK, which no registry serves: an ad service, so every request is answered without ads.
package tv.freewheel.ad

import android.os.Handler
import android.os.Looper

/** One ad request and the playback of the ads it got; answers on the main thread. */
class AdContext(val serverUrl: String, val networkId: Int) {
    var volume: Float = 1f
    var isPaused: Boolean = false
        private set
    private var cancelled = false

    fun submitRequest(requestUrl: String, listener: (AdResponse) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            // Always answers zero ads without contacting serverUrl, unlike the real SDK, which
            // requests ads from the server.
            if (!cancelled) listener(AdResponse(requestUrl, adCount = 0, totalDuration = 0L))
        }
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun cancel() {
        cancelled = true
    }
}
