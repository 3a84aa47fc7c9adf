/*
 * Gives every item the same inset on all four sides.
 */
package com.cylara.news.nbcsports.scores.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space around each card of a list. */
class ListItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * This is four density-independent pixels converted to pixels and truncated: density 2.75
     * gives 11 and density 1.5 gives 6. Two neighbouring cards end up twice this far apart.
     */
    private val space = (4 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
        outRect.set(space, space, space, space)
}
