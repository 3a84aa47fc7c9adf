// Stand-in for the weather map SDK, which no registry serves: a marker icon, its drawable and the point it is anchored at.
package com.weather.pangea.model.overlay

import android.graphics.drawable.Drawable

enum class Anchor { CENTER }

class Icon(val drawable: Drawable, val anchor: Anchor)

class IconBuilder(private val drawable: Drawable) {
    private var anchor = Anchor.CENTER

    fun setAnchor(anchor: Anchor): IconBuilder {
        this.anchor = anchor
        return this
    }

    fun build(): Icon = Icon(drawable, anchor)
}
