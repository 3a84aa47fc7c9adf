/*
 * Data-binding adapters that let layouts set a thumbnail, visibility, text, text color and
 * background through XML attributes. Text can be a plain string or a decimal resource id. Color
 * and background take resource ids, where zero or less means none.
 */
package com.cylara.news.core.binding

import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.cylara.news.news.ui.atoms.ThumbnailView

/**
 * Passes the url straight to the thumbnail view, null included.
 */
@BindingAdapter("thumbnailUrl")
fun setThumbnailUrl(view: ThumbnailView, url: String?) = view.setImageURI(url)

@BindingAdapter("visible")
fun setVisible(view: View, visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

@BindingAdapter("textOrResource")
fun setTextOrResource(view: TextView, text: String?) {
    // Null or non-numeric text gives id 0, which is never treated as a resource.
    val resId = text?.toIntOrNull() ?: 0
    // Only the lookup is guarded; a failing lookup falls back to the plain text
    val isResource = try {
        // getResourceName runs before the sign check, so zero or unknown ids throw and end up
        // shown as plain text.
        view.context.resources.getResourceName(resId) != null && resId > 0
    } catch (e: Resources.NotFoundException) {
        false
    }
    // For example, text "0" or "abc" is shown as written, while the decimal id of an existing
    // string resource shows that string.
    if (isResource) {
        view.text = view.context.getString(resId)
    } else {
        view.text = text
    }
}

@BindingAdapter("textColorRes")
fun setTextColorRes(view: TextView, textColorRes: Int) {
    // Zero or negative leaves the current color unchanged.
    if (textColorRes > 0) {
        // getColor resolves against the view's context, so themed and night colors apply.
        view.setTextColor(view.context.getColor(textColorRes))
    }
}

@BindingAdapter("backgroundDrawableRes")
fun setBackgroundDrawableRes(view: View, draw: Int) {
    view.background =
            when {
                // Zero or negative clears any existing background.
                draw > 0 -> view.context.getDrawable(draw)
                else -> null
            }
}
