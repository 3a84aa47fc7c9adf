/*
 * Holds the message dialog layout's views. The message text, OK button and toolbar are required,
 * while the background view is optional and may be null.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/fragment_message_dialog. */
class FragmentMessageDialogBinding private constructor(
    private val rootView: View,
    val messageText: TextView,
    val okButton: Button,
    val toolbar: Toolbar,
    val background: View?,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentMessageDialogBinding {
            val root = inflater.inflate(R.layout.fragment_message_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentMessageDialogBinding(view, ViewCompat.requireViewById(view, R.id.messageText), ViewCompat.requireViewById(view, R.id.okButton), ViewCompat.requireViewById(view, R.id.toolbar), view.findViewById(R.id.background))
    }
}
