/*
 * Shows a dialog with one text message taken from the fragment arguments. The OK button, the
 * background or the toolbar's navigation icon closes it. The message is read in onCreate and
 * written to the view in onViewCreated.
 */
package com.cylara.news.weather.settings

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.cylara.news.core.extensions.viewBinding
import com.cylara.news.core.ui.BaseDialogFragment
import com.cylara.news.home.databinding.FragmentMessageDialogBinding
import com.nbcuni.nbcots.nbcdfw.android.R

class MessageDialogFragment : BaseDialogFragment(R.layout.fragment_message_dialog) {

    private val binding by viewBinding(FragmentMessageDialogBinding::bind)
    private var message: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument leaves the message empty instead of throwing.
        message = requireArguments().getString(ARG_MESSAGE) ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.messageText.text = message

        binding.okButton.setOnClickListener { dismiss() }
        // ViewBinding makes this view nullable because some layout variants lack it, so the
        // listener is attached only where it exists.
        binding.background?.setOnClickListener { dismiss() }
        binding.toolbar.setNavigationOnClickListener { dismiss() }
    }

    companion object {
        private const val ARG_MESSAGE = "args_message"

        /**
         * Passing the message through the arguments bundle keeps it when the system recreates the
         * fragment.
         */
        fun newInstance(message: String): MessageDialogFragment {
            return MessageDialogFragment()
                .apply {
                    arguments = bundleOf(ARG_MESSAGE to message)
                }
        }
    }
}
