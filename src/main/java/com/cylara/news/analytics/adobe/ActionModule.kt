package com.cylara.news.analytics.adobe

/** The part of a page an action came from. */
enum class ActionModule {
    ITEM_SAVE_LOGIN_BAR,
}
