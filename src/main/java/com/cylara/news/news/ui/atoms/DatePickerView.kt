/*
 * Shows a horizontal strip of date items, highlights one of them in an accent colour, centres it
 * and reports the choice to a listener. setDatePicker gives the same list to this view and its
 * adapter. A tap on a row goes from the view holder's adapter position to selectPosition, which
 * recolours the old and new rows, calls the listener with false and centres the row.
 * setDefaultSelectedPosition sets the selection without redrawing rows, posts a centring scroll
 * and calls the listener with true. The view and the adapter each keep a selected index, and the
 * two must be changed together.
 */
package com.cylara.news.news.ui.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.home.databinding.DatePickerItemBinding
import com.cylara.news.home.databinding.DatePickerViewBinding
import com.cylara.news.news.ui.model.DatePickerViewModel
import com.nbcuni.nbcots.nbcdfw.android.R

class DatePickerView : ConstraintLayout {

    private val binding: DatePickerViewBinding =
        DatePickerViewBinding.inflate(LayoutInflater.from(context), this, true)
    private var listener: DatePickerListener? = null
    private var datePickerModels: List<DatePickerViewModel> = emptyList()
    /**
     * Last measured row width. It is 0 until a row has been found laid out, and it is reused when
     * the target row has no view holder.
     */
    private var itemWidth: Int = 0
    private var defaultPosition: Int = 0
    /**
     * Kept in step with the adapter's index so that selectPosition knows which old row to redraw.
     */
    private var selectedPosition = defaultPosition
    /**
     * Every row tap is sent to selectPosition with the row's adapter position.
     */
    private val adapter: DatePickerAdapter = DatePickerAdapter(context) { selectPosition(it) }

    init {
        binding.recyclerView.adapter = adapter
        // TouchListener stops the parent from taking horizontal drags away from the list.
        binding.recyclerView.addOnItemTouchListener(TouchListener())
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Tapping the row that is already selected skips the listener and the redraw, but the row is
     * still centred again.
     */
    private fun selectPosition(position: Int) {
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (selectedPosition != position) {
            // get throws if position is past the end of the list. Rows whose datePickerItem is
            // null are highlighted but do not reach the listener.
            datePickerModels.get(position).datePickerItem?.let {
                listener?.onDateSelected(position, it, false)
            }
            binding.recyclerView.apply {
                this@DatePickerView.adapter.apply {
                    setSelectedPosition(position)
                    // The old selectedPosition is still set here, so the previously selected item
                    // is redrawn in the unselected colour. It must be notified before the field
                    // is updated below.
                    notifyItemChanged(this@DatePickerView.selectedPosition)
                    notifyItemChanged(position)
                }
                selectedPosition = position
            }
        }
        scrollToPosition(position)
    }

    private fun scrollToPosition(position: Int) {
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        (binding.recyclerView.layoutManager as LinearLayoutManager).apply {
            isSmoothScrollbarEnabled = true
            // Example: a root width of 1080 gives 540, and an item 200 wide gives an offset of
            // 440, so the item's centre lands at 540. The root view's width is used, not the
            // list's own width.
            val halfRVWidth = binding.recyclerView.rootView.width / 2
            val viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(position)
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, and
            // then the last known width is kept.
            itemWidth = viewHolder?.itemView?.measuredWidth ?: itemWidth
            scrollToPositionWithOffset(position, halfRVWidth - (itemWidth / 2))
        }
    }

    fun setDatePicker(datePickerViewModels: List<DatePickerViewModel>) {
        this.datePickerModels = datePickerViewModels
        // The selected index is not reset, so it carries over to the new list.
        this.adapter.setItems(datePickerViewModels)
    }

    fun setDatePickerListener(datePickerListener: DatePickerListener?) {
        this.listener = datePickerListener
    }

    fun setDefaultSelectedPosition(position: Int) {
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        this.defaultPosition = position
        // Unlike selectPosition, no row is notified here, so rows that are already bound keep
        // their colours until they are rebound.
        adapter.setSelectedPosition(this.defaultPosition)
        selectedPosition = this.defaultPosition

        // Posted so that the scroll runs after layout, when the row widths have been measured.
        binding.recyclerView.post {
            scrollToPosition(position)
        }

        // With no models set yet, no callback fires. Otherwise position must be within the list.
        if (datePickerModels.isNotEmpty()) {
            datePickerModels.get(position).datePickerItem?.let {
                listener?.onDateSelected(position, it, true)
            }
        }
    }

    private class DatePickerAdapter(context: Context, val onItemClick: (position: Int) -> Unit) :
        RecyclerView.Adapter<DatePickerAdapter.DateViewHolder>() {

        private var models: List<DatePickerViewModel>? = null
        /**
         * Starts at 0, so the first row is highlighted until another index is set.
         */
        private var selectedPosition = 0
        private var selectedColor: Int =
            ContextCompat.getColor(context, R.color.accentColor701)
        private var unselectedColor: Int = ContextCompat.getColor(context, R.color.grey1)

        override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
            // Safe to unwrap, because a null models list gives an item count of 0 and no binds.
            holder.bind(
                models!![position],
                position == selectedPosition,
                selectedColor,
                unselectedColor
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
            val binding = DatePickerItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return DateViewHolder(binding, onItemClick)
        }

        fun setItems(items: List<DatePickerViewModel>) {
            models = items
            notifyDataSetChanged()
        }

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
        }

        override fun getItemCount(): Int = models?.size ?: 0

        class DateViewHolder(
            val binding: DatePickerItemBinding,
            private val onItemClick: (Int) -> Unit
        ) :
            RecyclerView.ViewHolder(binding.root) {
            init {
                binding
                    .root
                    .setOnClickListener { onItemClick(absoluteAdapterPosition) }
            }

            fun bind(
                datePickerViewModel: DatePickerViewModel,
                isSelected: Boolean,
                selectedColor: Int,
                unselectedColor: Int
            ) {
                binding.datePickerViewModel = datePickerViewModel
                if (isSelected) {
                    binding.titleText.setTextColor(selectedColor)
                    binding.subtitleText.setTextColor(selectedColor)
                } else {
                    binding.titleText.setTextColor(unselectedColor)
                    binding.subtitleText.setTextColor(unselectedColor)
                }
                // Applies the new model to the views now rather than on the next frame, so the
                // text and colours change together.
                binding.executePendingBindings()
            }
        }
    }
}
