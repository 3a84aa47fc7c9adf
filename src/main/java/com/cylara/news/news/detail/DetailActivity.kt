package com.cylara.news.news.detail

import android.os.Bundle
import android.widget.FrameLayout
import com.cylara.news.NbcActivity
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts a detail page. While disableTabTracking is set (the user went to share), coming back is not counted as a new
 * view of the page.
 */
@AndroidEntryPoint(NbcActivity::class)
class DetailActivity : Hilt_DetailActivity() {
    var disableTabTracking: Boolean = false

    fun setShareMode(shareMode: Boolean) {
        disableTabTracking = shareMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.detailContainer })
    }
}
