/*
 * Loads a remote image into an ImageView with Coil. The scale type is set before the request, so
 * it applies to the loaded image, and cropping to a circle is optional.
 */
package com.cylara.news.core.extensions

import android.widget.ImageView
import coil3.load
import coil3.request.transformations
import coil3.transform.CircleCropTransformation

/** Shows the image at url, scaled as given, cropped to a circle when circleCrop is set. */
fun ImageView.loadImage(url: String, scaleType: ImageView.ScaleType, circleCrop: Boolean) {
    this.scaleType = scaleType
    load(url) {
        // Without circleCrop, no transformation is added and the image is shown uncropped.
        if (circleCrop) transformations(CircleCropTransformation())
    }
}
