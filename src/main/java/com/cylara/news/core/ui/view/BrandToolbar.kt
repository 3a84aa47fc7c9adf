/*
 * Shows an image fetched from a URL as the toolbar's logo, or no logo. Glide loads the image into
 * a view target bound to this toolbar. Each outcome of the load (ready, failed or cleared) sets or
 * clears the logo.
 */
package com.cylara.news.core.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.MaterialToolbar

/** A toolbar showing the brand's image (loaded from its address) as its logo. */
class BrandToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MaterialToolbar(context, attrs) {
    fun setBrandImageUrl(url: String) {
        // An empty URL clears the logo without starting a request.
        if (url.isEmpty()) {
            logo = null
            return
        }
        // The target is tied to this view, so its request follows the toolbar's lifetime; the
        // callbacks below are the only place the logo changes after a load.
        Glide.with(this).load(url).into(object : CustomViewTarget<BrandToolbar, Drawable>(this) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                logo = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                logo = null
            }

            // When Glide releases the image, the logo is dropped so the toolbar never keeps a
            // recycled drawable.
            override fun onResourceCleared(placeholder: Drawable?) {
                logo = null
            }
        })
    }
}
