/*
 * Creates its container view in code and, on first creation, puts a VideoDetailFragment in it.
 * setShareMode only sets disableTabTracking.
 */
package com.cylara.news.news.detail

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.commit
import androidx.media3.common.util.UnstableApi
import com.cylara.news.NbcActivity
import com.cylara.news.news.detail.video.VideoDetailFragment
import com.nbcuni.nbcots.nbcdfw.android.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts a detail page. While disableTabTracking is set (the user went to share), coming back is not counted as a new
 * view of the page.
 */
@UnstableApi
@AndroidEntryPoint(NbcActivity::class)
class DetailActivity : Hilt_DetailActivity() {
    var disableTabTracking: Boolean = false

    fun setShareMode(shareMode: Boolean) {
        disableTabTracking = shareMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is built in code with the id that the fragment transaction targets, so no
        // layout file is needed.
        setContentView(FrameLayout(this).apply { id = R.id.detailContainer })
        // The page is the video detail, given the activity's extras ("args_article") as its arguments.
        if (savedInstanceState == null) {
            // Skipped when state is being restored, because the fragment manager brings the
            // fragment back itself and a second replace would recreate the page.
            supportFragmentManager.commit { replace(R.id.detailContainer, VideoDetailFragment().apply { arguments = intent.extras }) }
        }
    }
}
