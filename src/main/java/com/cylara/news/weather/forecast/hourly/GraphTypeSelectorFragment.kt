/*
 * A dialog fragment that lists every graph type as a single-choice list and preselects the current
 * type, which it reads from its arguments. Create it with newInstance so that argument exists.
 * Picking an item reports the type to the listener and closes the dialog.
 */
package com.cylara.news.weather.forecast.hourly

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** Lets the user pick the hourly graph's type; the pick is handed to the dismiss listener. */
class GraphTypeSelectorFragment : DialogFragment() {
    /**
     * Held only in memory, so a fragment the system recreates has no listener, and picks made
     * there are not reported.
     */
    private var dismissListener: DismissListener? = null

    fun setDismissListener(listener: DismissListener): GraphTypeSelectorFragment {
        dismissListener = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val types = NbcChartView.GraphType.entries
        // The !! throws if the fragment was built without newInstance, and valueOf throws on a
        // name that matches no entry.
        val current = NbcChartView.GraphType.valueOf(requireArguments().getString(ARG_TYPE)!!)
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(types.map { getString(it.label) }.toTypedArray(), types.indexOf(current)) { _, which ->
                dismissListener?.onGraphTypeDismissed(types[which])
                dismiss()
            }
            .create()
    }

    interface DismissListener {
        fun onGraphTypeDismissed(graphType: NbcChartView.GraphType)
    }

    companion object {
        private const val ARG_TYPE = "args_graph_type"

        /**
         * Stores the entry's name, which onCreateDialog turns back into the entry.
         */
        fun newInstance(type: NbcChartView.GraphType) = GraphTypeSelectorFragment().apply { arguments = bundleOf(ARG_TYPE to type.name) }
    }
}
