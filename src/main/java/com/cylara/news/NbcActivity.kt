/*
 * A base activity whose rootView stays null unless a subclass overrides it.
 */
package com.cylara.news

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** The app's activities: each may name the view that holds its content. */
abstract class NbcActivity : AppCompatActivity() {
    open val rootView: View? get() = null
}
