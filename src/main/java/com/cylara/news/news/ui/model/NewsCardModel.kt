/*
 * The video is fixed at construction. The four analytics fields start at zero or empty and change
 * only through their setter functions, because the property setters are private.
 */
package com.cylara.news.news.ui.model

import com.cylara.news.network.model.VideoItem

/** A video as its card reports it to analytics: its duration, kind, categories and tags. */
class NewsCardModel(val video: VideoItem) {
    var durationSeconds: Int = 0
        private set
    var kind: String = ""
        private set
    var categories: String = ""
        private set
    var tags: String = ""
        private set

    fun setDurationSeconds(seconds: Int) {
        durationSeconds = seconds
    }

    fun setKind(kind: String) {
        this.kind = kind
    }

    fun setCategories(categories: String) {
        this.categories = categories
    }

    fun setTags(tags: String) {
        this.tags = tags
    }
}
