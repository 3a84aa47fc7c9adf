/*
 * Shows a dialog that previews one saved location taken from the fragment arguments and lets the
 * user add it through the view model shared with the hosting activity. In onViewCreated the
 * location is wrapped in a LocationItemView and bound to the layout. A tap on the add button
 * observes the result of addLocation, then calls the optional listener and closes the dialog.
 * Tapping the root, the background or the toolbar's navigation icon only closes it.
 */
package com.cylara.news.weather.settings

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.cylara.news.core.extensions.viewBinding
import com.cylara.news.core.ui.BaseDialogFragment
import com.cylara.news.core.utils.LocationHelper
import com.cylara.news.data.room.model.SavedLocation
import com.cylara.news.home.databinding.FragmentAddLocationBinding
import com.cylara.news.viewmodel.LocationViewModel
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseDialogFragment::class)
class AddLocationFragment : Hilt_AddLocationFragment(R.layout.fragment_add_location) {

    private val binding by viewBinding(FragmentAddLocationBinding::bind)
    /**
     * Scoped to the hosting activity, so this dialog works on the same view model instance as that
     * activity's other screens.
     */
    private val viewModel: LocationViewModel by activityViewModels()
    private lateinit var location: SavedLocation
    @Inject
    lateinit var locationHelper: LocationHelper

    /**
     * Set through setListener, which returns the fragment so it can be chained after newInstance.
     */
    private var listener: DismissListener? = null

    fun setListener(listener: DismissListener): AddLocationFragment {
        this.listener = listener

        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The non-null assertion throws if the fragment was created without going through
        // newInstance.
        location = requireArguments().getParcelable(ARG_LOCATION)!!

        binding.item = LocationItemView(requireContext(), location, locationHelper)

        binding.root.setOnClickListener { dismiss() }
        binding.background?.setOnClickListener { dismiss() }
        binding.toolbar.setNavigationOnClickListener { dismiss() }

        binding.addButton.setOnClickListener {
            // Each tap starts a new addLocation call and attaches another observer, which stays
            // active until the view is destroyed.
            viewModel.addLocation(binding.item!!.location)
                .observe(viewLifecycleOwner, ::handleResult)
        }
    }

    /**
     * The result is not examined: success and failure both call the listener and close the dialog.
     */
    private fun handleResult(result: Boolean) {
        listener?.onDismiss()
        dismiss()
    }

    fun interface DismissListener {
        fun onDismiss()
    }

    companion object{
        private const val ARG_LOCATION = "args_location"

        fun newInstance(location: SavedLocation): AddLocationFragment {
            return AddLocationFragment()
                .apply {
                    arguments = bundleOf(ARG_LOCATION to location)
                }
        }
    }
}
