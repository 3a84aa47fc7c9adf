// Stand-in for the weather map SDK, which no registry serves: posted on the map's event bus when the camera moves.
package com.weather.pangea.event

import com.weather.pangea.map.camera.CameraPosition

class CameraChangedEvent(val cameraPosition: CameraPosition)
