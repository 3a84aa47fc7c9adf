/*
 * Shows a gallery in a ViewPager2, one image per page, starting at the index passed in. newIntent
 * packs the title, index and parcelable gallery. onCreate unpacks them and hands the image list to
 * an adapter that builds each page in code: a caption line above an image filling the rest.
 */
package com.cylara.news.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.cylara.news.network.model.GalleryImage
import com.cylara.news.network.model.GalleryItem
import com.nbcuni.nbcots.nbcdfw.android.R

/** A gallery's images, one per page, opened at the picked one. */
class GalleryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // A missing or null gallery extra gives an empty list, so the pager shows no pages instead
        // of failing.
        val images = IntentCompat.getParcelableExtra(intent, EXTRA_GALLERY, GalleryItem::class.java)?.items.orEmpty()
        requireViewById<TextView>(R.id.galleryTitle).text = intent.getStringExtra(EXTRA_TITLE)
        val pager = requireViewById<ViewPager2>(R.id.galleryPager)
        pager.adapter = ImageAdapter(images)
        // false jumps without animation. ViewPager2 clamps the index to the adapter's range and
        // ignores it when there are no pages.
        pager.setCurrentItem(intent.getIntExtra(EXTRA_INDEX, 0), false)
    }

    private class ImageAdapter(private val images: List<GalleryImage>) : RecyclerView.Adapter<ImageAdapter.ViewHolder>() {
        class ViewHolder(val page: LinearLayout) : RecyclerView.ViewHolder(page)

        override fun getItemCount() = images.size

        /**
         * The page is built in code. onBindViewHolder finds the text at child 0 and the image at
         * child 1, so the addView order must not change.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(TextView(parent.context))
            // Height 0 with weight 1 lets the image take all the height the caption leaves.
            addView(ImageView(parent.context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val image = images[position]
            (holder.page.getChildAt(0) as TextView).text = "${position + 1}/${images.size}  ${image.title.orEmpty()}"
            // Glide.with(holder.page) ties the request to the page, and loading into a recycled
            // ImageView cancels its earlier request. The placeholder shows until the image
            // arrives. The caption reads, for example, position 2 of 5 with title "Storm" as "3/5
            // Storm".
            Glide.with(holder.page).load(image.url).placeholder(R.drawable.placeholder).into(holder.page.getChildAt(1) as ImageView)
        }
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_INDEX = "index"
        private const val EXTRA_GALLERY = "gallery"

        /**
         * A null gallery is stored as a null extra, which onCreate reads as an empty list.
         */
        fun newIntent(context: Context, title: String, index: Int, section: String, gallery: GalleryItem?): Intent =
            Intent(context, GalleryActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_INDEX, index)
                .putExtra(EXTRA_GALLERY, gallery)
    }
}
