/*
 * Shows a label pair: a name TextView and a value TextView inflated into this LinearLayout. Their
 * initial text and the orientation come from the NameValueView styleable attributes, with vertical
 * as the default. applyOrientationLayout then sizes the two children for that orientation. It runs
 * from onFinishInflate, so a view built in code must call it after setting orientation.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.cylara.news.core.extensions.DimensionExtensions
import com.nbcuni.nbcots.nbcdfw.android.R

class NameValueView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val nameText: TextView
    private val valueText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_name_value_view, this)
        nameText = requireViewById(R.id.name)
        valueText = requireViewById(R.id.value)
        // Indexes follow R.styleable.NameValueView order: 0 orientation, 1 name, 2 value.
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.NameValueView, 0, 0)
        // A missing attribute yields null, which leaves that text empty.
        setName(attrsArray.getString(R.styleable.NameValueView_nvName))
        setValue(attrsArray.getString(R.styleable.NameValueView_nvValue))
        orientation = attrsArray.getInt(R.styleable.NameValueView_nvLayout, VERTICAL)
        attrsArray.recycle()
    }

    /**
     * The casts require both text views to be direct children of this LinearLayout. Vertical
     * stacks them at full width with an 8 dp gap above the value; horizontal gives the name all
     * leftover width (width 0, weight 1) with a 4 dp gap before a wrap-content value.
     */
    fun applyOrientationLayout() {
        if (orientation == VERTICAL) {
            val nameLayoutParams = nameText.layoutParams as LayoutParams
            nameLayoutParams.width = LayoutParams.MATCH_PARENT
            nameLayoutParams.weight = 0f
            nameLayoutParams.setMargins(0, 0, 0, 0)
            // Reassigning layoutParams makes the view request a new layout with the changed
            // values.
            nameText.layoutParams = nameLayoutParams

            val valueLayoutParams = valueText.layoutParams as LayoutParams
            valueLayoutParams.width = LayoutParams.MATCH_PARENT
            valueLayoutParams.weight = 0f
            valueLayoutParams.setMargins(0, DimensionExtensions.dpToPx(8), 0, 0)
            valueText.layoutParams = valueLayoutParams
        } else {
            val nameLayoutParams = nameText.layoutParams as LayoutParams
            nameLayoutParams.width = 0
            nameLayoutParams.weight = 1f
            nameLayoutParams.setMargins(0, 0, DimensionExtensions.dpToPx(4), 0)
            nameText.layoutParams = nameLayoutParams

            val valueLayoutParams = valueText.layoutParams as LayoutParams
            valueLayoutParams.width = LayoutParams.WRAP_CONTENT
            valueLayoutParams.weight = 0f
            valueLayoutParams.setMargins(0, 0, 0, 0)
            valueText.layoutParams = valueLayoutParams
        }
    }

    fun getName(): CharSequence? {
        return nameText.text
    }

    fun getValue(): CharSequence? {
        return valueText.text
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyOrientationLayout()
    }

    fun setName(name: CharSequence?) {
        nameText.text = name
    }

    fun setValue(value: CharSequence?) {
        valueText.text = value
    }
}
