package com.cylara.news.ui.model

/** An item of the app's content lists. */
interface ListItemModel
