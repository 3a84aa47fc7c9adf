/*
 * A DrawerLayout whose touch interception can be switched off, so child views receive touches the
 * drawer would otherwise take.
 */
package com.cylara.news.core.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.drawerlayout.widget.DrawerLayout

class NbcDrawerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr) {

    private var blockIntercept: Boolean = false

    fun setBlockIntercept(block: Boolean) {
        blockIntercept = block
    }

    /**
     * While blocked this returns false, so the drawer never takes touches away from its children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) =
        !blockIntercept && super.onInterceptTouchEvent(ev)
}
