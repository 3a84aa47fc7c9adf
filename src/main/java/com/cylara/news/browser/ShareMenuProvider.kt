/*
 * Adds an always-visible share item to the host's menu. When that item is chosen, it starts the
 * share intent that ShareUtils builds from the title and url given at construction. R.id.share
 * identifies the item both when it is added and when it is selected.
 */
package com.cylara.news.browser

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.cylara.news.utils.ShareUtils
import com.nbcuni.nbcots.nbcdfw.android.R

/** The browser toolbar's share action: sends the page's title and share link through the system chooser. */
class ShareMenuProvider(
    private val context: Context,
    private val title: String,
    private val shareUrl: String,
) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share)
            .setIcon(R.drawable.ic_share)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returning false for other items lets the host or other menu providers handle them.
        if (menuItem.itemId != R.id.share) return false
        context.startActivity(ShareUtils.createShareIntent(title, shareUrl))
        return true
    }
}
