package com.cylara.news.weather.interactiveradar

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView

/** The card the radar controls sit on. */
open class BaseRadarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MaterialCardView(context, attrs, defStyleAttr)
