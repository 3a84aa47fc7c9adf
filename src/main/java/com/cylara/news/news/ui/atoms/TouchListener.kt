package com.cylara.news.news.ui.atoms

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * On a move gesture, asks the RecyclerView's parent not to intercept touch events,
 * so the drag stays with the RecyclerView. Never intercepts events itself.
 */
class TouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_MOVE) {
            // ViewGroup clears this request at each ACTION_DOWN, so it lasts only for the current
            // gesture.
            rv.parent.requestDisallowInterceptTouchEvent(true)
        }
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }
}
