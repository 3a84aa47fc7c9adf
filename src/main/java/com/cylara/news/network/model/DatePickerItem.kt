package com.cylara.news.network.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Date

/** A day of the date strip: its weekday ("Mon"), its month and day ("5/3") and the day itself. */
@Parcelize
data class DatePickerItem(val day: String, val monthDay: String, val date: Date) : Parcelable
