/*
 * Catches the Android back press on complete-profile pages and shows a dropout dialog there
 * instead of leaving the page.
 */
package com.cylara.identity.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.cylara.identity.ext.isCompleteProfilePage
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.ui.helpers.currentNavigationHandler
import com.cylara.identity.ui.helpers.onBackPress

@Composable
internal fun AndroidDropoutBackPress(pageName: PageName) {
    val navigator = currentNavigationHandler()
    var showDialog by remember { mutableStateOf(false) }
    onBackPress(enabled = pageName.isCompleteProfilePage(), navigationHandler = {
        if (pageName.isCompleteProfilePage()) showDialog = true else navigator.navigateBack()
    })
    // Both dialog buttons only hide the dialog, so the user stays on the current page.
    if (showDialog) {
        IdentityDropoutDialog(
            pageName,
            null,
            onContinueClicked = { showDialog = false },
            onNotNowClicked = { showDialog = false }
        )
    }
}
