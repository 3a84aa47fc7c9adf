// Stand-in for the weather map SDK, which no registry serves: told when a camera move ends or is cancelled.
package com.weather.pangea.map.camera

interface CancelableCallback {
    fun onCancel()
    fun onFinish()
}
