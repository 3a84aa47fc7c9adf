package com.cylara.news.news.ui.model

import com.cylara.news.network.model.DatePickerItem

/** What a date strip item shows. */
class DatePickerViewModel(val datePickerItem: DatePickerItem)
